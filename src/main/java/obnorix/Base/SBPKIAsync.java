/*
 * Keeps one process-wide TElPublicKeyAsyncCalculator, created lazily on the first request and
 * registered as a global object, and defines message texts for failed or canceled public-key
 * computations.
 */
package obnorix.Base;

public final class SBPKIAsync
{
    static final String SRSAPrivateKeyDecodingFailed = "RSA private key decoding failed";
    static final String SRSAGenerationFailed = "RSA generation failed";
    static final String SDSAGenerationFailed = "DSA generation failed";
    static final String SElgamalGenerationFailed = "Elgamal generation failed";
    static final String SComputationCanceled = "Public key computation canceled";
    static final String SNotAnRSAGenerationToken = "Not an RSA generation token";
    static final String SNotAPrimeGenerationToken = "Not a prime generation token";
    static final String SNotADSAGenerationToken = "Not a DSA generation token";
    static final String SNotADSASigningToken = "Not a DSA signing token";
    static final String SNotAnElgamalGenerationToken = "Not an Elgamal generation token";
    static final String SNotAnElgamalEncryptionToken = "Not an Elgamal encryption token";
    static final String SNotAnElgamalSigningToken = "Not an Elgamal signing token";

    
    /**
     * volatile, so the unlocked read in getGlobalAsyncCalculator sees a fully constructed
     * calculator once another thread has published it.
     */
    static volatile TElPublicKeyAsyncCalculator GlobalAsyncCalc = null;

    public static final TElPublicKeyAsyncCalculator getGlobalAsyncCalculator()
    {
        TElPublicKeyAsyncCalculator res = null;
        // Double-checked: the lock is taken only while the instance is missing, and the second
        // test under the lock stops two racing threads from each creating and registering one.
        if (GlobalAsyncCalc == null)
        {
            SBUtils.acquireGlobalLock();
            try
            {
                if (GlobalAsyncCalc == null)
                {
                    GlobalAsyncCalc = new TElPublicKeyAsyncCalculator();
                    SBUtils.registerGlobalObject(GlobalAsyncCalc);
                }
            }
            finally
            {
                // Released in finally, so a failing constructor or registration does not leave the
                // global lock held.
                SBUtils.releaseGlobalLock();
            }
        }
        
        res = GlobalAsyncCalc;
        return res;
    }

}
