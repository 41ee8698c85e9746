package obnorix;

import java.util.EventObject;

//2 fields
public class AsicverifierTLSCertNeededEvent extends EventObject {
    
    /**
     * Raised when the server asks for a client certificate.
     */
    AsicverifierTLSCertNeededEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>Server host name.</p>
    */
    public String host;

    /**
    * <p>Contains a list of Certificate Authority names that the server will accept certificates signed with. Some servers do not send this information.</p>
    */
    public String CANames;
    
};//class AsicverifierTLSCertNeededEvent
