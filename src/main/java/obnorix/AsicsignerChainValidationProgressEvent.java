/*
 * Event data with a string kind, certificate and CA RDNs, and an integer action that a handler can
 * overwrite because the field is public.
 */
package obnorix;

import java.util.EventObject;

//4 fields
public class AsicsignerChainValidationProgressEvent extends EventObject {
    
    AsicsignerChainValidationProgressEvent(Object source) {
        super(source);
    }
    
    public String eventKind;

    public String certRDN;

    public String CACertRDN;

    public int action;
    
};//class AsicsignerChainValidationProgressEvent
