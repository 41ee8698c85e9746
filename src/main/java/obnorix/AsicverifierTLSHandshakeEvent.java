/*
 * Carries the host of a TLS handshake and an abort flag that a handler can set.
 */
package obnorix;

import java.util.EventObject;

//2 fields
public class AsicverifierTLSHandshakeEvent extends EventObject {
    
    AsicverifierTLSHandshakeEvent(Object source) {
        super(source);
    }
    
    public String host;

    public boolean abort;
    
};//class AsicverifierTLSHandshakeEvent
