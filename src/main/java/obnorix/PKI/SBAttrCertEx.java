/*
 * Defines attribute-certificate error codes, their shared facility value and the matching message
 * texts; SUnsupportedCertType takes the public key algorithm number through %d.
 */
package obnorix.PKI;

public final class SBAttrCertEx 
{
    public static final int SB_ATTRCER_ERROR_NO_SIGN_CERT = 0x9301;
    public static final int SB_ATTRCER_ERROR_NO_PRIVATE_KEY = 0x9302;
    public static final int SB_ATTRCER_ERROR_UNSUPPORTED_CERT_TYPE = 0x9303;

    /**
     * The three codes 0x9301 to 0x9303 sit directly above this facility value.
     */
    public static final short ERROR_FACILITY_ATTRCERT_EX = (short)0x9300;
    
    static final String SNoSigningCert = "No signing certificate specified";
    static final String SNoPrivateKey = "Signing certificate does not contain private key";
    static final String SUnsupportedCertType = "Unsupported signing certificate type (Public Key Algorithm is %d)";
}
