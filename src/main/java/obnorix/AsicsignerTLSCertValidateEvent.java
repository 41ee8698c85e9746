package obnorix;

import java.util.EventObject;

//3 fields
public class AsicsignerTLSCertValidateEvent extends EventObject {
    
    /**
     * Lets the handler decide whether to accept the server certificate.
     */
    AsicsignerTLSCertValidateEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>Server host name.</p>
    */
    public String serverHost;

    /**
    * <p>Server IP address.</p>
    */
    public String serverIP;

    /**
     * Written by the handler; its value decides whether the connection goes on.
     */
    public boolean accept;
    
};//class AsicsignerTLSCertValidateEvent
