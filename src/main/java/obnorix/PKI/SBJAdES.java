/*
 * Gathers constants and two helpers for the JSON-signature code: message texts, bit-flag sets for
 * certificate inclusion, options, validation results and revocation data, sequential
 * timestamp-kind codes, and mechanism URIs. chooseWorstCertificateValidity merges two validity
 * results by a fixed severity order, and clearHashFuncs frees each hash object in a list and then
 * empties it.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBCertificateValidity;

final public class SBJAdES {
	static final String SInvalidCompactSigned = "Invalid compact encoded signed JSON";

	static final String SInvalidCompactCountersignature = "Invalid compact encoded countersignature";

	static final String SNoCertificateAvailable = "No certificate available.";

	static final String SNoJsonObjectAvailable = "No JSON object available.";

	static final String SSigningCertNotFound = "Signing certificate not found";

	static final String SRetrievedCertificateBadMatch = "Retrieved certificate does not match specified CertId.";

	static final String SRetrievedCRLBadMatch = "Retrieved CRL does not match specified CRLRef.";

	static final String SRetrievedOCSPResponseBadMatch = "Retrieved OCSP response does not match specified OCSPRef.";

	static final String SFailedAddTimestampNoCanonMethod = "Failed to add timestamp: no canonicalization method defined";

	static final String SInvalidSignAlgorithm = "Invalid signing algorithm";

	static final String SUnknownSignAlgorithm = "Unknown signing algorithm";

	/**
	 * SFailedToLoadEtsiUHeader takes a string in %s; the two templates below take an integer in
	 * %d, e.g. 5 yields "Index out of bounds (5).".
	 */
	static final String SFailedToLoadEtsiUHeader = "Failed to load unprotected etsiU header (unknown object: %s)";

	static final String SFTimestampFailed = "Timestamp failed (%d).";

	static final String SFIndexOutOfBounds = "Index out of bounds (%d).";

	/**
	 * Keeps the more severe result by testing ordinals in order: 2 in either argument gives
	 * cvInvalid, else 3 gives cvStorageError, else 4 gives cvChainUnvalidated, else 1 gives
	 * cvSelfSigned, else cvOk. Example: ordinals 1 and 4 give cvChainUnvalidated, because the test
	 * for 4 runs first. A null cv1 throws NullPointerException; a null cv2 does too unless cv1 has
	 * ordinal 2.
	 */
	final static TSBCertificateValidity chooseWorstCertificateValidity(
			TSBCertificateValidity cv1, TSBCertificateValidity cv2) {

		TSBCertificateValidity Result = TSBCertificateValidity.cvOk;
		if ((cv1.fpcOrdinal() == 2) || (cv2.fpcOrdinal() == 2))
			Result = TSBCertificateValidity.cvInvalid;
		else if ((cv1.fpcOrdinal() == 3) || (cv2.fpcOrdinal() == 3))
			Result = TSBCertificateValidity.cvStorageError;
		else if ((cv1.fpcOrdinal() == 4) || (cv2.fpcOrdinal() == 4))
			Result = TSBCertificateValidity.cvChainUnvalidated;
		else if ((cv1.fpcOrdinal() == 1) || (cv2.fpcOrdinal() == 1))
			Result = TSBCertificateValidity.cvSelfSigned;
		return Result;
	}

	/**
	 * Distinct powers of two, so they combine by OR without overlap; e.g. jasciCertificates |
	 * jasciKeyId = 9.
	 */
	public static final short jasciCertificates = 1;

	public static final short jasciCertThumbprints = 2;

	public static final short jasciIssuerSerial = 4;

	public static final short jasciKeyId = 8;

	public static final short jasciCertURL = 16;

	/**
	 * Sequential values 0 to 5, not powers of two, so each names one kind and they cannot form a
	 * mask.
	 */
	public static final int jattUnknown = 0;

	public static final int jattSignedData = 1;

	public static final int jattSignature = 2;

	public static final int jattRefsOnly = 3;

	public static final int jattSigAndRefs = 4;

	public static final int jattArchive = 5;

	public static final int jaoPreferEtsiUClearInstance = 1;

	public static final int jaoPreferLastTimestampContainer = 2;

	public static final int jaoWriteBase64Param = 4;

	/**
	 * Result bits: the first nine use bits 0 to 8, and each timestamp kind has an Invalid bit with
	 * its Incomplete bit one position higher, e.g. 65536 and 131072. The top bit is 27, so any OR
	 * of these fits an int.
	 */
	public static final int javrInternalError = 1;

	public static final int javrInvalidSignature = 2;

	public static final int javrNoSigningCertificate = 4;

	public static final int javrInvalidSignedData = 8;

	public static final int javrSigningCertificateInvalid = 16;

	public static final int javrSigningCertificateIncomplete = 32;

	public static final int javrInconsistentSigningCertificate = 64;

	public static final int javrCountersignatureInvalid = 128;

	public static final int javrCountersignatureIncomplete = 256;

	public static final int javrSignedDataTimestampInvalid = 65536;

	public static final int javrSignedDataTimestampIncomplete = 131072;

	public static final int javrSignatureTimestampInvalid = 1048576;

	public static final int javrSignatureTimestampIncomplete = 2097152;

	public static final int javrRefsOnlyTimestampInvalid = 4194304;

	public static final int javrRefsOnlyTimestampIncomplete = 8388608;

	public static final int javrSigAndRefsTimestampInvalid = 16777216;

	public static final int javrSigAndRefsTimestampIncomplete = 33554432;

	public static final int javrArchiveTimestampInvalid = 67108864;

	public static final int javrArchiveTimestampIncomplete = 134217728;

	public static final short javrdCertificates = 1;

	public static final short javrdCRLs = 2;

	public static final short javrdOCSPResponses = 4;

	public static final short javrdAttrCertificates = 8;

	public static final short javrdAttrCRLs = 16;

	public static final short javrdAttrOCSPResponses = 32;

	public static final short javrdIncludeCertKeyId = 64;

	public static final short javrdResponderIDByName = 128;

	/**
	 * Nine flags from 1 to 256, together 511; 256 needs more than a byte.
	 */
	public static final short javvdCertificates = 1;

	public static final short javvdCRLs = 2;

	public static final short javvdOCSPResponses = 4;

	public static final short javvdAttrCertificates = 8;

	public static final short javvdAttrCRLs = 16;

	public static final short javvdAttrOCSPResponses = 32;

	public static final short javvdAllowCertsDuplication = 64;

	public static final short javvdAllowCRLsDuplication = 128;

	public static final short javvdAllowOCSPResponsesDuplication = 256;

	/**
	 * Duplication flags sit at 8, 16 and 32 here, not 64 to 256 as in javvd, so the two sets are
	 * not interchangeable: jatvdAllowCertsDuplication equals javvdAttrCertificates (8).
	 */
	public static final short jatvdCertificates = 1;

	public static final short jatvdCRLs = 2;

	public static final short jatvdOCSPResponses = 4;

	public static final short jatvdAllowCertsDuplication = 8;

	public static final short jatvdAllowCRLsDuplication = 16;

	public static final short jatvdAllowOCSPResponsesDuplication = 32;

	final static String SJAdESDataMechanismHttpHeaders = "http://uri.etsi.org/19182/HttpHeaders";

	final static String SJAdESDataMechanismObjectIdByURI = "http://uri.etsi.org/19182/ObjectIdByURI";

	final static String SJAdESDataMechanismObjectIdByURIHash = "http://uri.etsi.org/19182/ObjectIdByURIHash";

	/**
	 * 17 ints at indexes 0 to 16, filled once by the static block when the class initializes.
	 */
	static int[] SignAlgHashAlg = new int[17];
	static {
		system.fpc_tcon_longint_array_from_string("", SignAlgHashAlg, 0, 17);
	}

	/**
	 * Each slot is set to null before its object is freed, so the list never refers to a freed
	 * object; clear() then drops the null slots. An empty list gives stop = -1 and is only
	 * cleared. Items must be TElHashFunction or null, or the cast throws ClassCastException.
	 */
	final static void clearHashFuncs(ArrayList hashes) {
		int hashFunc = 0;
		for (int i = 0, stop = (hashes.getCount() - 1); i <= stop; i++) {
			hashFunc = i;
			TElHashFunction hValue = (TElHashFunction) hashes.getItem(hashFunc);
			hashes.setItem(hashFunc, null);
			Object[] tempObject0 = {hValue};
			SBUtils.freeAndNil(tempObject0);
			hValue = (TElHashFunction) tempObject0[0];
		}

		hashes.clear();
	}
}
