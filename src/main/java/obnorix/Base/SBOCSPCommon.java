/*
 * Holds OCSP constants and small conversions: numeric error codes, enumerations for responder id
 * kind, response status and certificate status, OID byte constants filled at class load, and
 * mappings between revocation reason numbers and bit flags. The OID constants are TByteArrayConst
 * instances created empty and then deep-copied into by internalInitialize from the static
 * initializer, so they hold their values before other code reads them. internalFinalize overwrites
 * them with null contents. The remaining methods keep no state: readAsnInteger drops an ASN.1 sign
 * byte, and getOCSPServerErrorStr turns a response status into text.
 */
package obnorix.Base;

import java.util.Arrays;

import org.freepascal.rtl.AnsistringClass;

public final class SBOCSPCommon
{
    /**
     * Each error code is facility plus protocol flag plus an index, here 0x13000 + 0x800 + 1 =
     * 0x13801, rising to 0x1380A for SB_OCSP_ERROR_WRONG_HTTP_REPLY. The operands declared further
     * down are compile-time constants, so they are inlined and this forward reference yields the
     * right sums, not zero.
     */
    public static final int SB_OCSP_ERROR_NO_CERTIFICATES = SBOCSPCommon.ERROR_FACILITY_OCSP + SBOCSPCommon.ERROR_OCSP_PROTOCOL_ERROR_FLAG + 1;
    public static final int SB_OCSP_ERROR_NO_ISSUER_CERTIFICATES = SBOCSPCommon.ERROR_FACILITY_OCSP + SBOCSPCommon.ERROR_OCSP_PROTOCOL_ERROR_FLAG + 2;
    public static final int SB_OCSP_ERROR_WRONG_DATA = SBOCSPCommon.ERROR_FACILITY_OCSP + SBOCSPCommon.ERROR_OCSP_PROTOCOL_ERROR_FLAG + 3;
    public static final int SB_OCSP_ERROR_NO_EVENT_HANDLER = SBOCSPCommon.ERROR_FACILITY_OCSP + SBOCSPCommon.ERROR_OCSP_PROTOCOL_ERROR_FLAG + 4;
    public static final int SB_OCSP_ERROR_NO_PARAMETERS = SBOCSPCommon.ERROR_FACILITY_OCSP + SBOCSPCommon.ERROR_OCSP_PROTOCOL_ERROR_FLAG + 5;
    public static final int SB_OCSP_ERROR_NO_REPLY = SBOCSPCommon.ERROR_FACILITY_OCSP + SBOCSPCommon.ERROR_OCSP_PROTOCOL_ERROR_FLAG + 6;
    public static final int SB_OCSP_ERROR_WRONG_SIGNATURE = SBOCSPCommon.ERROR_FACILITY_OCSP + SBOCSPCommon.ERROR_OCSP_PROTOCOL_ERROR_FLAG + 7;
    public static final int SB_OCSP_ERROR_UNSUPPORTED_ALGORITHM = SBOCSPCommon.ERROR_FACILITY_OCSP + SBOCSPCommon.ERROR_OCSP_PROTOCOL_ERROR_FLAG + 8;
    public static final int SB_OCSP_ERROR_INVALID_RESPONSE = SBOCSPCommon.ERROR_FACILITY_OCSP + SBOCSPCommon.ERROR_OCSP_PROTOCOL_ERROR_FLAG + 9;
    public static final int SB_OCSP_ERROR_WRONG_HTTP_REPLY = SBOCSPCommon.ERROR_FACILITY_OCSP + SBOCSPCommon.ERROR_OCSP_PROTOCOL_ERROR_FLAG + 10;
    static final String SB_OCSP_OID_NONCE_STR = "";
    static final String SB_OCSP_OID_OCSP_RESPONSE_STR = "";
    static final String SB_OCSP_OID_BASIC_RESPONSE_STR = "";
    static final String SB_OID_OCSP_RESPONSE_STR = "";
    /**
     * Responder id kinds: by name or by key hash.
     */
    public static final short ritName = (short)0;
    public static final short ritKeyHash = (short)1;
    /**
     * Response status values; getOCSPServerErrorStr maps exactly these seven to text.
     */
    public static final short oseSuccessful = (short)0;
    public static final short oseMalformedRequest = (short)1;
    public static final short oseInternalError = (short)2;
    public static final short oseTryLater = (short)3;
    public static final short oseUnused1 = (short)4;
    public static final short oseSigRequired = (short)5;
    public static final short oseUnauthorized = (short)6;
    /**
     * Certificate status values.
     */
    public static final short csGood = (short)0;
    public static final short csRevoked = (short)1;
    public static final short csUnknown = (short)2;
    /**
     * Created empty here and filled by internalInitialize. The static block is declared after
     * these field initializers and therefore runs after them, so the objects exist when values are
     * deep-copied into them.
     */
    public static TByteArrayConst SB_OID_OCSP_RESPONSE = new TByteArrayConst();
    public static TByteArrayConst SB_OCSP_OID_NONCE = new TByteArrayConst();
    public static TByteArrayConst SB_OCSP_OID_OCSP_RESPONSE = new TByteArrayConst();
    public static TByteArrayConst SB_OCSP_OID_BASIC_RESPONSE = new TByteArrayConst();
    public static final int ERROR_FACILITY_OCSP = 0x00013000;
    public static final short ERROR_OCSP_PROTOCOL_ERROR_FLAG = (short)0x00000800;
    static {
        SBOCSPCommon.internalInitialize();
    }
    static final void internalInitialize()
    {
        // Deep-copies each parsed OID into the existing object instead of replacing the reference,
        // so every holder of the public field sees the value.
        SBConstants.oid("1.3.6.1.5.5.7.48.1.1").fpcDeepCopy(SB_OCSP_OID_BASIC_RESPONSE);
        SBConstants.oid("1.3.6.1.5.5.7.48.1.2").fpcDeepCopy(SB_OCSP_OID_NONCE);
        SBConstants.oid("1.3.6.1.5.5.7.48.1.4").fpcDeepCopy(SB_OCSP_OID_OCSP_RESPONSE);
        SBConstants.oid("1.3.6.1.5.5.7.16.2").fpcDeepCopy(SB_OID_OCSP_RESPONSE);
    }
    static final void internalFinalize()
    {
        // Clears each OID constant by copying null-assigned contents into the same object; the
        // fields themselves stay non-null.
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OCSP_OID_BASIC_RESPONSE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OCSP_OID_NONCE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OCSP_OID_OCSP_RESPONSE);
        TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_OCSP_RESPONSE);
    }
private static final void SBOCSPCOMMON_$$_finalize_implicit() {}
    /**
     * Maps a reason number to its single-bit flag, 1 shifted left by the number, for 0 to 6 and 8
     * to 10; for example, 9 gives 0x200. Number 7 and every other input fall to the default 0x01,
     * the same flag as 0.
     */
    public static final int enumToReasonFlag(int AReason)
    {
        int Result;
        switch (AReason)
        {
            case 0 :
            {
                Result = /*1 0x00000001*/0x00000001;
                break;

            }
            case 1 :
            {
                Result = /*2 0x00000002*/0x00000002;
                break;

            }
            case 2 :
            {
                Result = /*4 0x00000004*/0x00000004;
                break;

            }
            case 3 :
            {
                Result = /*8 0x00000008*/0x00000008;
                break;

            }
            case 4 :
            {
                Result = /*16 0x00000010*/0x00000010;
                break;

            }
            case 5 :
            {
                Result = /*32 0x00000020*/0x00000020;
                break;

            }
            case 6 :
            {
                Result = /*64 0x00000040*/0x00000040;
                break;

            }
            case 8 :
            {
                Result = /*256 0x00000100*/0x00000100;
                break;

            }
            case 9 :
            {
                Result = /*512 0x00000200*/0x00000200;
                break;

            }
            case 10 :
            {
                Result = /*1024 0x00000400*/0x00000400;
                break;

            }
            default:
            {
                Result = /*1 0x00000001*/0x00000001;
            }
        }
        return Result;
    }
    /**
     * Reverses enumToReasonFlag for single-bit flags only, so 0x400 gives 10. Combined flags such
     * as 3, the flag 0x80 and every other value return 0, so 7 does not survive a round trip (7 to
     * 0x01 to 0).
     */
    public static final int reasonFlagToEnum(int AReason)
    {
        int Result;
        switch (AReason)
        {
            case 1 :
            {
                Result = 0;
                break;

            }
            case 2 :
            {
                Result = 1;
                break;

            }
            case 4 :
            {
                Result = 2;
                break;

            }
            case 8 :
            {
                Result = 3;
                break;

            }
            case 16 :
            {
                Result = 4;
                break;

            }
            case 32 :
            {
                Result = 5;
                break;

            }
            case 64 :
            {
                Result = 6;
                break;

            }
            case 256 :
            {
                Result = 8;
                break;

            }
            case 512 :
            {
                Result = 9;
                break;

            }
            case 1024 :
            {
                Result = 10;
                break;

            }
            default:
            {
                Result = 0;
            }
        }
        return Result;
    }
    /**
     * Removes one leading zero byte, the sign padding DER puts before a positive integer whose top
     * bit is set: {0x00, 0x80} becomes {0x80}, and a lone {0x00} becomes empty. Only one byte is
     * stripped. Any other input, including an empty array, goes through SBBufferUtils.cloneArray.
     */
    public static final byte[] readAsnInteger(byte[] AVal)
    {
        byte[] Result;
        if (((AVal != null ? AVal.length : 0) > 0) && (((int)(AVal[0]) & 0xFF) == 0))
        {
            Result = Arrays.copyOfRange(AVal, 1, AVal.length);
        }
        else
        {
            Result = SBBufferUtils.cloneArray(AVal);
        }
        return Result;
    }
    /**
     * Values outside the seven status constants, such as 7 or any negative number, give "unknown".
     */
    public static final String getOCSPServerErrorStr(short AError)
    {
        String Result;
        switch (AError)
        {
            case /*0x0*/oseSuccessful:
            {
                Result = "success";
                break;

            }
            case /*0x1*/oseMalformedRequest:
            {
                Result = "malformed request";
                break;

            }
            case /*0x2*/oseInternalError:
            {
                Result = "internal error";
                break;

            }
            case /*0x3*/oseTryLater:
            {
                Result = "try later";
                break;

            }
            case /*0x4*/oseUnused1:
            {
                Result = "unused";
                break;

            }
            case /*0x5*/oseSigRequired:
            {
                Result = "signature required";
                break;

            }
            case /*0x6*/oseUnauthorized:
            {
                Result = "unauthorized";
                break;

            }
            default:
            {
                Result = "unknown";
            }
        }
        return Result;
    }
}
