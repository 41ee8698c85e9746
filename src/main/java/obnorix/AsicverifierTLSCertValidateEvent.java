package obnorix;

import java.util.EventObject;

//3 fields
public class AsicverifierTLSCertValidateEvent extends EventObject {
    
    /**
     * Lets the handler accept or reject the server certificate.
     */
    AsicverifierTLSCertValidateEvent(Object source) {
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
    
};//class AsicverifierTLSCertValidateEvent
