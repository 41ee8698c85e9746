/*
 * Holds one process-wide TElCRLManager, created when the class loads, plus bit-flag constants.
 * crlManagerAddRef returns the shared manager; if it is still null, it builds it through
 * initializeCRLManager under the global lock. crlManagerRelease, which the finalizer calls, has an
 * empty body, so the manager stays set.
 */
package obnorix.Base;

public final class SBCRLStorage
{
    /**
     * Each clc value is a distinct power of two, so several can be OR-ed into one mask, e.g.
     * clcIssuer | clcNumber = 1 | 4 = 5.
     */
    public final static short  clcIssuer = 1;
    public final static short  clcDistributionPoint = 2;
    public final static short  clcNumber = 4;
    public final static short  clcReason = 8;
    public final static short  clcAuthorityKeyIdentifier = 16;
    public final static short  clcBaseCRLNumber = 32;
    public final static short  cloExactMatch = 1;
    public final static short  cloMatchAll = 2;
    
    static TElCRLManager  G_CRLManager = crlManagerAddRef();
    
    static final void initializeCRLManager()
    {
        
        
        SBUtils.acquireGlobalLock();
        try
        {
            // Two threads can both see null in crlManagerAddRef; checking again under the lock
            // means only one manager is built and registered.
            if (G_CRLManager == null)
            {
                G_CRLManager = new TElCRLManager();
                SBUtils.registerGlobalObject(G_CRLManager);
            }
            
        }
        finally
        {
            SBUtils.releaseGlobalLock();
        }
        
    }
    
    public static final TElCRLManager crlManagerAddRef()
    {
        
        if (G_CRLManager == null)
        {
            
            initializeCRLManager();
            
        }
        
        return G_CRLManager;
        
    }
    
    public static final void crlManagerRelease()
    {
        
        
        
    }
    
    private static final void SBCRLSTORAGE_$$_finalize()
    {
        
        
        crlManagerRelease();
        
    }
    
    
}
