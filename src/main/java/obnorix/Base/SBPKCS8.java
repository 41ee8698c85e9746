/*
 * Maps PKCS#8 result codes to exceptions. The codes are a base of 8960 plus 1 to 9, with 0 for
 * success, and raisePKCS8Error turns any nonzero code into a thrown EElPKCS8Error carrying the
 * code and a message, returning normally only for 0.
 */
package obnorix.Base;

public final class SBPKCS8
{
    public static final short ERROR_FACILITY_PKCS8 = (short)8960;
    /**
     ' Operation completed successfully.
     ' 
    */
    public static final int SB_PKCS8_ERROR_OK = 0;
    /**
     ' Invalid ASN.1 sequence.
     ' 
    */
    public static final int SB_PKCS8_ERROR_INVALID_ASN_DATA = (ERROR_FACILITY_PKCS8 + 1);
    /**
     ' Invalid format.
     ' 
    */
    public static final int SB_PKCS8_ERROR_INVALID_FORMAT = (ERROR_FACILITY_PKCS8 + 2);
    /**
     ' Unsupported algorithm.
     ' 
    */
    public static final int SB_PKCS8_ERROR_UNSUPPORTED_ALGORITHM = (ERROR_FACILITY_PKCS8 + 3);
    /**
     ' Invalid password.
     ' 
    */
    public static final int SB_PKCS8_ERROR_INVALID_PASSWORD = (ERROR_FACILITY_PKCS8 + 4);
    /**
     ' Invalid version.
     ' 
    */
    public static final int SB_PKCS8_ERROR_INVALID_VERSION = (ERROR_FACILITY_PKCS8 + 5);
    /**
     ' Invalid internal parameters.
     ' 
    */
    public static final int SB_PKCS8_ERROR_INVALID_PARAMETER = (ERROR_FACILITY_PKCS8 + 6);
    /**
     ' Unknown error.
     ' 
    */
    public static final int SB_PKCS8_ERROR_UNKNOWN = (ERROR_FACILITY_PKCS8 + 7);
    /**
     ' Buffer too small.
     ' 
    */
    public static final int SB_PKCS8_ERROR_BUFFER_TOO_SMALL = (ERROR_FACILITY_PKCS8 + 8);
    /**
     ' No private key.
     ' 
    */
    public static final int SB_PKCS8_ERROR_NO_PRIVATE_KEY = (ERROR_FACILITY_PKCS8 + 9);

    /**
     * Fallback message with a %d placeholder, passed together with the code for any code that has
     * no text of its own.
     */
    static final String sPKCS8Error = "PKCS8 error #%d";
    static final String sInvalidASNData = "Invalid ASN.1 sequence";
    static final String sInvalidFormat = "Invalid format";
    static final String sUnsupportedAlgorithm = "Unsupported algorithm";
    static final String sInvalidPassword = "Invalid password";
    static final String sInvalidVersion = "Invalid version";
    static final String sInvalidParameter = "Invalid internal parameters";
    static final String sUnknown = "Unknown error";
    static final String sBufferTooSmall = "Buffer too small";

    public static final void raisePKCS8Error(int error)
    {
        if (error != SB_PKCS8_ERROR_OK)
        {
            // Nonzero codes below 8961, negative ones included, lie outside the known range and
            // get the fallback message.
            if (error < SB_PKCS8_ERROR_INVALID_ASN_DATA)
            {
                throw new EElPKCS8Error(error, sPKCS8Error,error);
            }
            // The known codes are matched one by one; for example 8963 throws with the text
            // "Unsupported algorithm".
            if (error == SB_PKCS8_ERROR_INVALID_ASN_DATA)
            {
                throw new EElPKCS8Error(error, sInvalidASNData);
            }
            if (error == SB_PKCS8_ERROR_INVALID_FORMAT)
            {
                throw new EElPKCS8Error(error, sInvalidFormat);
            }
            if (error == SB_PKCS8_ERROR_UNSUPPORTED_ALGORITHM)
            {
                throw new EElPKCS8Error(error, sUnsupportedAlgorithm);
            }
            if (error == SB_PKCS8_ERROR_INVALID_PASSWORD)
            {
                throw new EElPKCS8Error(error, sInvalidPassword);
            }
            if (error == SB_PKCS8_ERROR_INVALID_VERSION)
            {
                throw new EElPKCS8Error(error, sInvalidVersion);
            }
            if (error == SB_PKCS8_ERROR_INVALID_PARAMETER)
            {
                throw new EElPKCS8Error(error, sInvalidParameter);
            }
            if (error == SB_PKCS8_ERROR_UNKNOWN)
            {
                throw new EElPKCS8Error(error, sUnknown);
            }
            if (error == SB_PKCS8_ERROR_BUFFER_TOO_SMALL)
            {
                throw new EElPKCS8Error(error, sBufferTooSmall);
            }
            // Reached for SB_PKCS8_ERROR_NO_PRIVATE_KEY (8969), which has no text of its own here,
            // and for any code above 8969.
            throw new EElPKCS8Error(error, sPKCS8Error, error);
        }
    }
    
}
