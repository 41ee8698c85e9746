/*
 * Converts signing operation types, requested-certificate options and booleans to and from their
 * text forms, and defines the DC error codes and parameter names that go with them. Each to-string
 * method switches on the enum ordinal. Each from-string method lowercases both sides before
 * comparing, so matching ignores case and unknown text falls back to a fixed default. Boolean
 * values travel as the words true and false, optionally UTF-8 encoded. The static initializer
 * resets the tick counter and fills the code-to-option table in ordinal order.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBDC 
{
    static public final int ERROR_FACILITY_DC = 131072;
    static final String OP_STR_PKCS7SIGN = "Sign.PKCS7";
    static final String OP_STR_RAWSIGN = "Sign.Raw";
    static final String OP_STR_UNKNOWN = "Unknown";
    static final String RC_STR_ALL = "All";
    static final String RC_STR_CHAIN = "Chain";
    static final String RC_STR_NONE = "None";
    static final String RC_STR_SIGNING_ONLY = "Signing";
    static final String RC_STR_UNKNOWN = "Unknown";
    static final public String SB_ASST_PKCS1SIG = "";
    static final public String SB_ASST_PKCS7SIG = "";
    static final public String SB_AST_STANDARD = "standard";
    /**
     * Error codes are ERROR_FACILITY_DC plus a small number: 131072 + 1 = 131073 for
     * SB_DC_ERROR_BAD_ASYNC_STATE, up to + 6 for SB_DC_ERROR_NO_SIGNING_CERT.
     */
    static final public int SB_DC_ERROR_BAD_ASYNC_DATA = 131074;
    static final public int SB_DC_ERROR_BAD_ASYNC_STATE = 131073;
    static final public int SB_DC_ERROR_DC_MODULE_UNAVAILABLE = 131076;
    static final public int SB_DC_ERROR_NO_SIGNING_CERT = 131078;
    static final public int SB_DC_ERROR_REMOTE_ERROR = 131075;
    static final public int SB_DC_ERROR_REQUEST_UNAUTHENTICATED = 131077;
    static final public short SB_DC_PSK_ITERATIONS = (short)1024;
    static final public byte SB_DC_PSK_SALT_LENGTH = (byte)16;
    /**
     * Indexed by option code 0 to 3. The static initializer stores the options in the same order
     * as the cases of requestedCertificatesToStr, so code n maps back to the option with ordinal
     * n.
     */
    static public TSBDCRequestedCertificatesOption SB_DC_REQUESTED_CERTIFICATES_OPTION_FROM_CODE[] = new TSBDCRequestedCertificatesOption[4];
    static public byte SB_DC_REQUESTED_CERTIFICATES_OPTION_TO_CODE[] = new byte[4];
    static final String SBadBooleanValue = "Bad boolean value";
    static final String SBadObjectType = "Bad object type";
    static final String SBadStateFormat = "Bad asynchronous state format";
    static final String SDocumentElementExpected = "Document element expected";
    static final String SEncodingObjectNotFound = "Encoding object not found";
    static final String SInvalidFormat = "Invalid format";
    static final String SRequiredNodeNotFound = "Required node not found";
    static final String SUnsupportedMessageType = "Unsupported message type";
    static public String SB_DC_SIGPARAM_HASHALG = "";
    static public String SB_DC_SIGPARAM_KEYID = "KeyID";
    static public String SB_DC_SIGPARAM_OTHER_CERTIFICATE = "OtherCertificate";
    static public String SB_DC_SIGPARAM_SALT = "Salt";
    static public String SB_DC_SIGPARAM_SIGNING_CERTIFICATE = "SigningCertificate";
    static public String SB_DC_SIGTYPE_PKCS1 = "pkcs1";
    static public String SB_DC_SIGTYPE_PSK = "";
    static public String SB_DC_DEF_PSK = "";
    /**
     * Shared counter, reset to 0 at class load and advanced only by tickCounter.
     */
    static long G_TickCounter;
    static int tickCounter$$533$SB_MAXCOUNT;

    static final private void SBDC_$$_finalize_implicit()
    {
    }

    static final String operationTypeToStr(TSBDCOperation AOp)
    {
        String result;
        // Ordinal 1 maps to Sign.Raw and ordinal 2 to Sign.PKCS7. Every other ordinal, including
        // 0, yields Unknown.
        switch(AOp.fpcOrdinal())
        {
            case 1:
                result = OP_STR_RAWSIGN;
                break;
            case 2:
                result = OP_STR_PKCS7SIGN;
                break;
            default:
                result = OP_STR_UNKNOWN;
                break;
        }
        return result;
    }

    static final TSBDCOperation strToOperationType(String AOp)
    {
        // Lowercasing both sides makes 'SIGN.RAW' match Sign.Raw. Text matching neither name gives
        // dcUnknown rather than an exception.
        TSBDCOperation result = TSBDCOperation.dcRawSign;
        if (SBStrUtils.compareStr(SBStrUtils.lowerCase(AOp), SBStrUtils.lowerCase(OP_STR_RAWSIGN)) == 0)
        {
            return result;
        }
        if (SBStrUtils.compareStr(SBStrUtils.lowerCase(AOp), SBStrUtils.lowerCase(OP_STR_PKCS7SIGN)) == 0)
        {
            return TSBDCOperation.dcPKCS7Sign;
        }
        else
        {
            return TSBDCOperation.dcUnknown;
        }
    }

    static final String requestedCertificatesToStr(TSBDCRequestedCertificatesOption ARequestedCertId)
    {
        String result;
        // Ordinals 0 to 3 map to None, Signing, Chain and All, and any other ordinal gives
        // Unknown.
        switch(ARequestedCertId.fpcOrdinal())
        {
            case 0:
                result = RC_STR_NONE;
                break;
            case 1:
                result = RC_STR_SIGNING_ONLY;
                break;
            case 2:
                result = RC_STR_CHAIN;
                break;
            case 3:
                result = RC_STR_ALL;
                break;
            default:
                result = RC_STR_UNKNOWN;
                break;
        }
        return result;
    }

    static final TSBDCRequestedCertificatesOption strToRequestedCertificates(String ARequestedCertId)
    {
        // Unrecognised text, including the 'Unknown' that requestedCertificatesToStr can emit,
        // returns rcoNone, the same value as 'none', so the two cannot be told apart after
        // parsing.
        TSBDCRequestedCertificatesOption result = TSBDCRequestedCertificatesOption.rcoNone;
        if (SBStrUtils.compareStr(SBStrUtils.lowerCase(ARequestedCertId), SBStrUtils.lowerCase(RC_STR_NONE)) == 0)
        {
            return result;
        }
        else if (SBStrUtils.compareStr(SBStrUtils.lowerCase(ARequestedCertId), SBStrUtils.lowerCase(RC_STR_SIGNING_ONLY)) == 0)
        {
            return TSBDCRequestedCertificatesOption.rcoSigningOnly;
        }
        else if (SBStrUtils.compareStr(SBStrUtils.lowerCase(ARequestedCertId), SBStrUtils.lowerCase(RC_STR_CHAIN)) == 0)
        {
            return TSBDCRequestedCertificatesOption.rcoChain;
        }
        else if (SBStrUtils.compareStr(SBStrUtils.lowerCase(ARequestedCertId), SBStrUtils.lowerCase(RC_STR_ALL)) == 0)
        {
            return TSBDCRequestedCertificatesOption.rcoAllAvailable;
        }
        else
        {
            return TSBDCRequestedCertificatesOption.rcoNone;
        }
    }

    /**
     * Produces the lowercase words that dcStrToBool and strToBoolean accept.
     */
    static final public String dcBoolToStr(boolean ABoolValue)
    {
        String result;
        if (ABoolValue)
        {
            {
                result = "true";
            }
        }
        else
        {
            {
                result = "false";
            }
        }
        return result;
    }

    static final public boolean dcStrToBool(String AStrValue, boolean ADefault)
    {
        // Starts from ADefault, so any text that stringEquals matches to neither 'true' nor
        // 'false' returns the default unchanged.
        boolean result = ADefault;
        if (SBStrUtils.stringEquals(AStrValue, "true"))
        {
            result = true;
        }
        else if (SBStrUtils.stringEquals(AStrValue, "false"))
        {
            result = false;
        }
        return result;
    }

    static final public byte [] dcBoolToByteArray(boolean ABoolValue)
    {
        // Encodes the word as UTF-8, so true becomes the four bytes of 'true', and
        // dcByteArrayToBool reverses it with the same default rule.
        return SBStrUtils.strToUTF8(dcBoolToStr(ABoolValue));
    }

    static final public boolean dcByteArrayToBool(byte [] ABoolValue, boolean ADefault)
    {
        return dcStrToBool(SBStrUtils.utf8ToStr(ABoolValue), ADefault);
    }

    static final void tickCounter()
    {
        G_TickCounter++;
    }

    static
    {
        G_TickCounter = 0;
        tickCounter$$533$SB_MAXCOUNT = 24;
        // Every slot is first set to rcoNone, then overwritten below with the option for each
        // code.
        system.fpc_initialize_array_object(SB_DC_REQUESTED_CERTIFICATES_OPTION_FROM_CODE, 0, TSBDCRequestedCertificatesOption.rcoNone);

        system.fpc_tcon_byte_array_from_string("", SB_DC_REQUESTED_CERTIFICATES_OPTION_TO_CODE, 0, 4);

        SB_DC_REQUESTED_CERTIFICATES_OPTION_FROM_CODE[0] = TSBDCRequestedCertificatesOption.rcoNone;
        SB_DC_REQUESTED_CERTIFICATES_OPTION_FROM_CODE[1] = TSBDCRequestedCertificatesOption.rcoSigningOnly;
        SB_DC_REQUESTED_CERTIFICATES_OPTION_FROM_CODE[2] = TSBDCRequestedCertificatesOption.rcoChain;
        SB_DC_REQUESTED_CERTIFICATES_OPTION_FROM_CODE[3] = TSBDCRequestedCertificatesOption.rcoAllAvailable;
    }
}
