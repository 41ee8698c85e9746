package obnorix;

import java.util.EventObject;

//1 fields
public class AsicverifierTLSShutdownEvent extends EventObject {
    
    /**
     * Raised when the connection to host closes.
     */
    AsicverifierTLSShutdownEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>The host with which the TLS connection was just closed.</p>
    */
    public String host;
    
};//class AsicverifierTLSShutdownEvent
