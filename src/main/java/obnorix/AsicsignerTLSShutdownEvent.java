package obnorix;

import java.util.EventObject;

//1 fields
public class AsicsignerTLSShutdownEvent extends EventObject {
    
    /**
     * Raised when a TLS connection to host closes.
     */
    AsicsignerTLSShutdownEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>The host with which the TLS connection was just closed.</p>
    */
    public String host;
    
};//class AsicsignerTLSShutdownEvent
