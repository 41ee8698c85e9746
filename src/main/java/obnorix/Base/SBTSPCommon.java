/*
 * Defines time-stamp failure-info values and error codes, plus two byte-array constants that are
 * built from strings when the class loads. Error codes are offsets on ERROR_FACILITY_TSP, and the
 * codes with ERROR_TSP_PROTOCOL_ERROR_FLAG set form a second series that reuses offsets 1 to 8.
 * internalInitialize fills the two TByteArrayConst fields, and internalFinalize overwrites them
 * from a null array.
 */
package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;

public final class SBTSPCommon
{

/**
 * The values have gaps, so treat each one as a single code and not as part of a range.
 */
public final static short tfiBadAlg = 0;
public final static short tfiBadRequest = 2;
public final static short tfiBadDataFormat = 5;
public final static short tfiTimeNotAvailable = 14;
public final static short tfiUnacceptedPolicy = 15;
public final static short tfiUnacceptedExtension = 16;
public final static short tfiAddInfoNotAvailable = 17;
public final static short tfiSystemFailure = 25;

public final static int ERROR_FACILITY_TSP = 0x14000;
public final static short ERROR_TSP_PROTOCOL_ERROR_FLAG = 0x800;
/**
 * The offsets are listed out of order: this one is +2 and the next is +1.
 */
public final static int SB_TSP_ERROR_DATA_TOO_LONG = ERROR_FACILITY_TSP + 2;
public final static int SB_TSP_ERROR_UNRECOGNIZED_FORMAT = ERROR_FACILITY_TSP + 1;
public final static int SB_TSP_ERROR_UNSUPPORTED_REPLY = ERROR_FACILITY_TSP + 3;
public final static int SB_TSP_ERROR_GENERAL_ERROR = ERROR_FACILITY_TSP + 4;
public final static int SB_TSP_ERROR_REQUEST_REJECTED = ERROR_FACILITY_TSP + 5;

/**
 * Example: 0x14000 + 1 = 0x14001, and OR 0x800 gives 0x14801. The flag bit keeps this code apart
 * from SB_TSP_ERROR_UNRECOGNIZED_FORMAT, which uses the same offset.
 */
public final static int SB_TSP_ERROR_ABORTED = (ERROR_FACILITY_TSP + 1) | ERROR_TSP_PROTOCOL_ERROR_FLAG;
public final static int SB_TSP_ERROR_NO_REPLY = (ERROR_FACILITY_TSP + 2) | ERROR_TSP_PROTOCOL_ERROR_FLAG;
public final static int SB_TSP_ERROR_NO_PARAMETERS = (ERROR_FACILITY_TSP + 3) | ERROR_TSP_PROTOCOL_ERROR_FLAG;
public final static int SB_TSP_ERROR_NO_CERTIFICATES = (ERROR_FACILITY_TSP + 4) | ERROR_TSP_PROTOCOL_ERROR_FLAG;
public final static int SB_TSP_ERROR_WRONG_DATA = (ERROR_FACILITY_TSP + 5) | ERROR_TSP_PROTOCOL_ERROR_FLAG;
public final static int SB_TSP_ERROR_WRONG_IMPRINT = (ERROR_FACILITY_TSP + 6) | ERROR_TSP_PROTOCOL_ERROR_FLAG;
public final static int SB_TSP_ERROR_WRONG_NONCE = (ERROR_FACILITY_TSP + 7) | ERROR_TSP_PROTOCOL_ERROR_FLAG;
public final static int SB_TSP_ERROR_UNEXPECTED_CERTIFICATES = (ERROR_FACILITY_TSP + 8) | ERROR_TSP_PROTOCOL_ERROR_FLAG;

final static String SB_TSP_OID_AUTHENTICODE_TIMESTAMP_STR = "";
public static TByteArrayConst SB_TSP_OID_AUTHENTICODE_TIMESTAMP = new TByteArrayConst();

final static String SB_TSP_OID_PKCS7_DATA_STR = "";
public static TByteArrayConst SB_TSP_OID_PKCS7_DATA = new TByteArrayConst();

final static void internalFinalize()
{
	// Same write pattern as internalInitialize, but the source is a null byte array.
	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_TSP_OID_AUTHENTICODE_TIMESTAMP);

	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_TSP_OID_PKCS7_DATA);
}


/**
 * Turns each string into bytes, wraps them as a byte-array constant and writes that into the
 * existing public field object with fpcDeepCopy, so the field reference is never reassigned.
 */
final static void internalInitialize()
{
	TByteArrayConst.assign(
		SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SB_TSP_OID_AUTHENTICODE_TIMESTAMP_STR, (short)0))).fpcDeepCopy(SB_TSP_OID_AUTHENTICODE_TIMESTAMP);

	TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SB_TSP_OID_PKCS7_DATA_STR, (short)0))).fpcDeepCopy(SB_TSP_OID_PKCS7_DATA);
}

static {
	// Runs once at class initialization, before any outside read of the fields.
	internalInitialize();
}

} // SBTSPCommon
