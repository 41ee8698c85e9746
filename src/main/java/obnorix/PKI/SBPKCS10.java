/*
 * Holds PKCS#10 request constants, namely exception messages, format codes and option flags, plus
 * a helper that picks a DSA signature algorithm code from the key size.
 */
package obnorix.PKI;

public final class SBPKCS10
{
    static final String SExceptionInvalidAlgorithm = "Invalid public key algorithm";
    static final String SExceptionInvalidFormat = "Invalid PKCS10 data";
    static final String SExceptionInvalidPEMData = "Invalid PEM data";
    static final String SExceptionInvalidSignatureAlgorithm = "Invalid signature algorithm";
    static final String SExceptionPrivateKeyNotAvailable = "Private key is not available";
    //Certificate request format
    public static final int crfUnknown = 0;
    public static final int crfDER = 1;
    public static final int crfPEM = 2;
    //Certificate request options
    public static final short croGenerateKeyIdentifier = 1;
    /**
     * The options are single bits 1, 2 and 4, so they can be combined with OR; for example, 1 | 4
     * = 5.
     */
    public static final short croUseMSExtensionIdentifier = 2;
    public static final short croAutoAdjustTagTypes = 4;

    /**
     * A key size of 0 keeps originalAlgorithm0. Sizes up to 1024 give 5, sizes from 1025 to 3072
     * give 35, and larger sizes keep the original. For example, 2048 gives 35 and 4096 returns the
     * input unchanged.
     */
    static final int adjustDSASignatureAlgorithm(int keySize, int originalAlgorithm0)
    {
        int alg = originalAlgorithm0;
        if (0 != keySize)
            if (keySize > 1024)
            {
                if ((keySize <= 2048) || (keySize <= 3072))
                    alg = 35;
            }
            else
                alg = 5;
        return alg;
    }

}
