package obnorix;

import java.util.EventObject;

//5 fields
public class AsicverifierChainElementDownloadEvent extends EventObject {
    
    /**
     * Package-private; action is written by the handler to steer the download.
     */
    AsicverifierChainElementDownloadEvent(Object source) {
        super(source);
    }
    
    /**
    * <p>Element type.</p>
    */
    public int kind;

    /**
     * Subject RDN of the certificate whose element is being fetched.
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
     * Written by the handler to choose how the download is handled.
     */
    public int action;
    
};//class AsicverifierChainElementDownloadEvent
