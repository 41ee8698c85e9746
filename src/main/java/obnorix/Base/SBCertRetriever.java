/*
 * Keeps one shared TElCertificateRetrieverManager for the process, created during static
 * initialization, and defines the retriever's error codes. certificateRetrieverManagerAddRef first
 * tests for null without the lock, then tests again under the global lock before constructing and
 * registering the manager. The release method has an empty body, so the finalizer that calls it
 * leaves the manager in place.
 */
package obnorix.Base;

public final class SBCertRetriever
{
    public static final short  ERROR_CERT_RETRIEVER_ERROR_FLAG = 0x0800;
    public static final int  ERROR_FACILITY_CERT_RETRIEVER = 0x1B000;
    
    /**
     * Each code combines the facility, the error flag and a small index, e.g. 0x1B000 + 0x0800 + 5
     * = 0x1B805.
     */
    public static final int  SB_CERT_RETRIEVER_ERROR_NO_PARAMETERS = 0x1B805;
    public static final int  SB_CERT_RETRIEVER_ERROR_NO_REPLY = 0x1B806;
    
    /**
     * The initializer runs AddRef while the field is still null, so the manager exists as soon as
     * the class loads.
     */
    static TElCertificateRetrieverManager G_CertificateRetrieverManager = certificateRetrieverManagerAddRef();
    
    public static final TElCertificateRetrieverManager certificateRetrieverManagerAddRef()
    {
        
        if (G_CertificateRetrieverManager == null)
        {
            
            SBUtils.acquireGlobalLock();
            try
            {
                if (G_CertificateRetrieverManager == null)
                {
                    G_CertificateRetrieverManager = new TElCertificateRetrieverManager();
                    SBUtils.registerGlobalObject(G_CertificateRetrieverManager);
                }
                
            }
            finally
            {
                SBUtils.releaseGlobalLock();
            }
            
        }
        
        return G_CertificateRetrieverManager;
        
    }
    
    public static final void certificateRetrieverManagerRelease()
    {
        
        
        
    }
    
    private static final void SBCERTRETRIEVER_$$_finalize()
    {
        
        
        certificateRetrieverManagerRelease();
        
    }
    
}
