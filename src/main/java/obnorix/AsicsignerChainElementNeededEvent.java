/*
 * Event data naming a certificate and its CA certificate by RDN strings, plus an integer kind.
 * Only package code can construct it.
 */
package obnorix;

import java.util.EventObject;

//3 fields
public class AsicsignerChainElementNeededEvent extends EventObject {
    
    AsicsignerChainElementNeededEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>Element type.</p>
    */
    public int kind;

    public String certRDN;

    public String CACertRDN;
    
};//class AsicsignerChainElementNeededEvent
