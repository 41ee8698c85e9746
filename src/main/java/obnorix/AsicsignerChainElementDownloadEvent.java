package obnorix;

import java.util.EventObject;

//5 fields
public class AsicsignerChainElementDownloadEvent extends EventObject {
    
    /**
     * Package-private; action is the field a handler writes back to steer the download.
     */
    AsicsignerChainElementDownloadEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>Element type.</p>
    */
    public int kind;

    /**
     * Subject RDN of the certificate whose chain element is being fetched.
     */
    public String certRDN;

    /**
     * RDN of the issuing CA certificate.
     */
    public String CACertRDN;

    /**
    * <p>Contains the URL or directory path obtained from corresponding extension of the certificate.</p>
    */
    public String location;

    /**
     * Set by the handler to choose how the download is handled.
     */
    public int action;
    
};//class AsicsignerChainElementDownloadEvent
