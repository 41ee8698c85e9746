/*
 * Supplies error codes and message templates for JSON-signature handling, conversions between
 * hash-algorithm names and numeric ids, and a timestamp parser. The two converters cover the same
 * seven ids, 28932–28935 and 28944–28946, in opposite directions. Both throw EElJAdESError with
 * SB_JADES_ERROR_UNSUPPORTED_HASH_ALGORITHM for anything outside that set. parseTimestampInfo
 * reads the bytes as a CMS token and, only if that fails, as a full timestamp reply.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;

final public class SBJAdESCore {
	static final String SFIndexOutOfBounds = "Index out of bounds (%d).";

	static final String SFUnsupportedHashAlgorithm = "Hash algorithm not supported: %s";

	static final String SFUnsupportedHashAlgorithmInt = "Hash algorithm not supported: %d";

	static final String SNoJsonObjectAvailable = "No JSON object available.";

	static final String SNoJsonArrayAvailable = "No JSON array available.";

	static final String SNotRFC3161TimestampToken = "Failed to parse timestamp token its not IETF RFC 3161";

	public static final short JAdES_v1_1_1 = 1;

	/**
	 * Codes are this base plus 1 to 15, i.e. 738561 to 738575; a new code needs 738576 or above to
	 * stay distinct.
	 */
	public static final int SB_JSON_ERROR_JADES_BASE = 738560;

	public static final int SB_JADES_ERROR_INTERNAL_ERROR = SB_JSON_ERROR_JADES_BASE
			+ 1;

	public static final int SB_JADES_ERROR_NOT_IMPLEMENTED = SB_JSON_ERROR_JADES_BASE
			+ 2;

	public static final int SB_JADES_ERROR_INDEX_OUT_OF_BOUNDS = SB_JSON_ERROR_JADES_BASE
			+ 3;

	public static final int SB_JADES_ERROR_INVALID_PARAMATER = SB_JSON_ERROR_JADES_BASE
			+ 4;

	public static final int SB_JADES_ERROR_NO_JSON_OBJECT = SB_JSON_ERROR_JADES_BASE
			+ 5;

	public static final int SB_JADES_ERROR_NO_JSON_ARRAY = SB_JSON_ERROR_JADES_BASE
			+ 6;

	public static final int SB_JADES_ERROR_UNSUPPORTED_HASH_ALGORITHM = SB_JSON_ERROR_JADES_BASE
			+ 7;

	public static final int SB_JADES_ERROR_UNKNOWN_SIGN_ALGORITHM = SB_JSON_ERROR_JADES_BASE
			+ 8;

	public static final int SB_JADES_ERROR_INVALID_SIGN_ALGORITHM = SB_JSON_ERROR_JADES_BASE
			+ 9;

	public static final int SB_JADES_ERROR_NOT_RFC3161_TIMESTAMP_TOKEN = SB_JSON_ERROR_JADES_BASE
			+ 10;

	public static final int SB_JADES_ERROR_TIMESTAMP_FAILED = SB_JSON_ERROR_JADES_BASE
			+ 11;

	public static final int SB_JADES_ERROR_SIGNING_CERTIFICATE_NOT_FOUND = SB_JSON_ERROR_JADES_BASE
			+ 12;

	public static final int SB_JADES_ERROR_RETRIEVED_CERTIFICATE_NOT_MATCH = SB_JSON_ERROR_JADES_BASE
			+ 13;

	public static final int SB_JADES_ERROR_RETRIEVED_CRL_NOT_MATCH = SB_JSON_ERROR_JADES_BASE
			+ 14;

	public static final int SB_JADES_ERROR_RETRIEVED_OCSP_RESPONSE_NOT_MATCH = SB_JSON_ERROR_JADES_BASE
			+ 15;

	/**
	 * Tests the literals in order and returns the id of the first equal one, where equal means
	 * fpc_unicodestr_compare_equal returns 0. No match throws EElJAdESError with the given name in
	 * %s.
	 */
	public static final int jAdESStringToHashAlgorithm(String hashAlgorithm) {
		int Result;
		if (system.fpc_unicodestr_compare_equal(hashAlgorithm, "") == 0)
			Result = 28935;
		else if (system.fpc_unicodestr_compare_equal(hashAlgorithm, "") == 0)
			Result = 28932;
		else if (system.fpc_unicodestr_compare_equal(hashAlgorithm, "") == 0)
			Result = 28933;
		else if (system.fpc_unicodestr_compare_equal(hashAlgorithm, "") == 0)
			Result = 28934;
		else if (system.fpc_unicodestr_compare_equal(hashAlgorithm, "") == 0)
			Result = 28946;
		else if (system.fpc_unicodestr_compare_equal(hashAlgorithm, "") == 0)
			Result = 28944;
		else if (system.fpc_unicodestr_compare_equal(hashAlgorithm, "") == 0)
			Result = 28945;
		else {
			throw new EElJAdESError(SB_JADES_ERROR_UNSUPPORTED_HASH_ALGORITHM,
					SFUnsupportedHashAlgorithm, hashAlgorithm);
		}

		return Result;
	}

	/**
	 * Any value outside the seven cases, e.g. 28940, throws with the number in %d.
	 */
	public static final String jAdESHashAlgorithmToString(int hashAlgorithm) {
		String Result;
		switch (hashAlgorithm) {
			case 28932 :
				Result = "";
				break;
			case 28933 :
				Result = "";
				break;
			case 28934 :
				Result = "";
				break;
			case 28935 :
				Result = "";
				break;
			case 28944 :
				Result = "";
				break;
			case 28945 :
				Result = "";
				break;
			case 28946 :
				Result = "";
				break;
			default :
				throw new EElJAdESError(SB_JADES_ERROR_UNSUPPORTED_HASH_ALGORITHM,
						SFUnsupportedHashAlgorithmInt, hashAlgorithm);
		}

		return Result;
	}

	/**
	 * A zero from parseCMS or processReplyExt means success. Result is freed and null is returned
	 * when the last step run ends with a nonzero Ok.
	 */
	final static TElClientTSPInfo parseTimestampInfo(byte[] data) {
		TElClientTSPInfo Result;
		TElFileTSPClientExt fileTspClt = null;
		// Starts outside 0 and 1, so the reparse guard passes only after processReplyExt writes
		// one of those values.
		int Status = 2;
		int ErrorCode = 0;
		int Ok = 0;

		Result = new TElClientTSPInfo();
		// On success the bytes were a bare token, and the TSP client is never created.
		Ok = Result.parseCMS(data);
		if (Ok != 0) {
			byte[] response = SBUtils.emptyArray();
			fileTspClt = new TElFileTSPClientExt(null);
			try {
				// One-element arrays act as out parameters: stackArray1 receives Status,
				// stackArray0 receives ErrorCode, and stackArray2 receives the bytes that are
				// later parsed as CMS.
				int[] stackArray1 = new int[1];
				int[] stackArray0 = new int[1];
				stackArray0[0] = ErrorCode;
				byte[][] stackArray2 = new byte[1][];
				system.fpc_initialize_array_dynarr(stackArray2, 0);
				String[] stackArray3 = new String[1];
				system.fpc_initialize_array_unicodestring(stackArray3, 0);
				Ok = fileTspClt.processReplyExt(data, stackArray1, stackArray0,
						stackArray2, stackArray3);
				Status = stackArray1[0];
				ErrorCode = stackArray0[0];
				response = stackArray2[0];
			} catch (Exception ex) {
				// Rethrows only when defaultExceptionHandler returns true; otherwise Ok keeps the
				// failure from the first parseCMS, which leads to null.
				if (SBBaseClasses.defaultExceptionHandler(
						ex, "")) {
					throw (RuntimeException) ex;
				}
			}

			// The client is freed whether or not processing succeeded, before the returned bytes
			// are parsed.
			Object[] tempObject0 = {fileTspClt};
			SBUtils.freeAndNil(tempObject0);
			fileTspClt = (TElFileTSPClientExt) tempObject0[0];

			// Example: Ok 0 with Status 1 re-parses response into Result.
			if ((Ok == 0)
					&& ((Status == 0) || (Status == 1))) {
				Ok = Result.parseCMS(response);
			}

			byte[][] tempArray = new byte[1][];
			tempArray[0] = response;
			SBUtils.releaseArray(tempArray);
			response = tempArray[0];
			// Ok comes from whichever step ran last; a nonzero value frees Result, so the caller
			// gets null.
			if (Ok != 0) {
				Object[] tempObject1 = {Result};
				SBUtils.freeAndNil(tempObject1);
				Result = (TElClientTSPInfo) tempObject1[0];
			}
		}

		return Result;
	}
}
