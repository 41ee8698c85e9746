/*
 * Translates between the names, numeric codes and library enum values for PGP public-key, hash and
 * symmetric algorithms, protection levels, buffering, compression, signature types, validity,
 * curves and signature classes. Each conversion is a stateless static lookup, and most come with a
 * reverse, so a value read from the library can be shown as text and a text setting turned back
 * into a code. Unrecognised input falls to a fixed fallback such as -1, 0, "Unknown" or a default
 * enum. The two hash lookups catch any Throwable from the translation calls and return a fallback
 * instead.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.PGP.SBPGPUtils;
import obnorix.PGP.TSBPGPProtectionType;
import obnorix.PGP.TSBPGPSignBufferingMethod;
import obnorix.PGP.TSBPGPSignatureType;
import obnorix.PGP.TSBPGPSignatureValidity;

public class PgpCodeMapper {
	/**
	 * Compares with SBStrUtils.stringEquals; for example "ECDSA" gives 19, and any name not
	 * listed, "Unknown" included, gives -1.
	 */
	public static int publicKeyAlgorithmToCode(String s) {
		int result;
		if (SBStrUtils.stringEquals(s, "RSA", true)) {
			result = 1;
		}
		else if (SBStrUtils.stringEquals(s, "RSA-encrypt", true)) {
			result = 2;
		}
		else if (SBStrUtils.stringEquals(s, "RSA-sign", true)) {
			result = 3;
		}
		else if (SBStrUtils.stringEquals(s, "DSA", true)) {
			result = 17;
		}
		else if (SBStrUtils.stringEquals(s, "Elgamal", true)) {
			result = 20;
		}
		else if (SBStrUtils.stringEquals(s, "Elgamal-encrypt", true)) {
			result = 16;
		}
		else if (SBStrUtils.stringEquals(s, "ECDH", true)) {
			result = 18;
		}
		else if (SBStrUtils.stringEquals(s, "ECDSA", true)) {
			result = 19;
		}
		else if (SBStrUtils.stringEquals(s, "EDDSA", true)) {
			result = 22;
		}
		else {
			result = -1;
		}
		return result;
	}
	/**
	 * Reverse of publicKeyAlgorithmToCode for the same nine codes, so 17 gives "DSA"; every other
	 * code, -1 included, gives "Unknown".
	 */
	public static String publicKeyAlgorithmName(int c) {
		String result;
		switch (c) {
			case 1:
				result = "RSA";
				break;
			case 2:
				result = "RSA-encrypt";
				break;
			case 3:
				result = "RSA-sign";
				break;
			case 17:
				result = "DSA";
				break;
			case 19:
				result = "ECDSA";
				break;
			case 18:
				result = "ECDH";
				break;
			case 16:
				result = "Elgamal-encrypt";
				break;
			case 20:
				result = "Elgamal";
				break;
			case 22:
				result = "EDDSA";
				break;
			default:
				result = "Unknown";
		}
		return result;
	}
	public static int hashAlgorithmToCode(String s) {
		int result;
		// "Auto" and the empty string both select 0; the null test keeps s.equals from running on
		// null, so null goes to the translation below.
		if (SBStrUtils.stringEquals(s, "Auto", true) || s != null && s.equals("")) {
			result = 0;
		}
		else {
			// Kept if either the name lookup or the PGP translation throws, because the catch
			// discards the error.
			result = -1;
			try {
				result = SBPGPUtils.translateMDAlgorithmToPGP(HashAlgorithms.digestAlgorithmCode(s));
			}
			catch (Throwable ex) {
			}
		}
		return result;
	}
	public static String hashAlgorithmName(int c) {
		// Returned unchanged when the translation or the name lookup throws.
		String result = "Unknown";
		try {
			// Handled before translation so that 0 round-trips with hashAlgorithmToCode("Auto").
			if (c == 0) {
				result = "Auto";
			}
			else {
				result = HashAlgorithms.hashAlgorithmName(SBPGPUtils.translateMDAlgorithmFromPGP(c));
			}
		}
		catch (Throwable ex) {
		}
		return result;
	}
	/**
	 * Codes 5 and 6 have no name in this table, so no string maps to them; unlisted names give -1.
	 */
	public static int symmetricAlgorithmToCode(String s) {
		int result;
		if (SBStrUtils.stringEquals(s, "Plaintext", true)) {
			result = 0;
		}
		else if (SBStrUtils.stringEquals(s, "Idea", true)) {
			result = 1;
		}
		else if (SBStrUtils.stringEquals(s, "3DES", true)) {
			result = 2;
		}
		else if (SBStrUtils.stringEquals(s, "CAST5", true)) {
			result = 3;
		}
		else if (SBStrUtils.stringEquals(s, "Blowfish", true)) {
			result = 4;
		}
		else if (SBStrUtils.stringEquals(s, "AES128", true)) {
			result = 7;
		}
		else if (SBStrUtils.stringEquals(s, "AES192", true)) {
			result = 8;
		}
		else if (SBStrUtils.stringEquals(s, "AES256", true)) {
			result = 9;
		}
		else if (SBStrUtils.stringEquals(s, "Twofish256", true)) {
			result = 10;
		}
		else {
			result = -1;
		}
		return result;
	}
	/**
	 * Codes 5 and 6, like -1, therefore come back as "Unknown".
	 */
	public static String symmetricAlgorithmName(int c) {
		String result;
		switch (c) {
			case 0:
				result = "Plaintext";
				break;
			case 1:
				result = "Idea";
				break;
			case 2:
				result = "3DES";
				break;
			case 3:
				result = "CAST5";
				break;
			case 4:
				result = "Blowfish";
				break;
			case 7:
				result = "AES128";
				break;
			case 8:
				result = "AES192";
				break;
			case 9:
				result = "AES256";
				break;
			case 10:
				result = "Twofish256";
				break;
			default:
				result = "Unknown";
		}
		return result;
	}
	public static int protectionToInt(TSBPGPProtectionType protection) {
		int result;
		// null, ptNone and any unlisted value all give 0, so
		// protectionFromInt(protectionToInt(null)) returns ptNone.
		if (protection == null || protection == (TSBPGPProtectionType.ptNone)) {
			result = 0;
		}
		else if (protection == (TSBPGPProtectionType.ptLow)) {
			result = 1;
		}
		else if (protection == (TSBPGPProtectionType.ptNormal)) {
			result = 2;
		}
		else if (protection == (TSBPGPProtectionType.ptHigh)) {
			result = 3;
		}
		else {
			result = 0;
		}
		return result;
	}
	public static TSBPGPProtectionType protectionFromInt(int value) {
		TSBPGPProtectionType result;
		switch (value) {
			case 0:
				result = TSBPGPProtectionType.ptNone;
				break;
			case 1:
				result = TSBPGPProtectionType.ptLow;
				break;
			case 2:
				result = TSBPGPProtectionType.ptNormal;
				break;
			case 3:
				result = TSBPGPProtectionType.ptHigh;
				break;
			// Values outside 0..3, such as 7 or -1, fall back to ptNone.
			default:
				result = TSBPGPProtectionType.ptNone;
		}
		return result;
	}
	public static int bufferingToInt(TSBPGPSignBufferingMethod signBufferingMethod) {
		int result;
		// Only sbmTemporaryStream gives 0; sbmRewind, null and any other value give 1.
		if (signBufferingMethod == (TSBPGPSignBufferingMethod.sbmTemporaryStream)) {
			result = 0;
		}
		else if (signBufferingMethod == (TSBPGPSignBufferingMethod.sbmRewind)) {
			result = 1;
		}
		else {
			result = 1;
		}
		return result;
	}
	public static TSBPGPSignBufferingMethod bufferingFromInt(int value) {
		TSBPGPSignBufferingMethod result;
		switch (value) {
			case 0:
				result = TSBPGPSignBufferingMethod.sbmTemporaryStream;
				break;
			case 1:
				result = TSBPGPSignBufferingMethod.sbmRewind;
				break;
			// Anything but 0 selects sbmRewind, matching the fallback in bufferingToInt.
			default:
				result = TSBPGPSignBufferingMethod.sbmRewind;
		}
		return result;
	}
	public static String compressionName(int c) {
		String result;
		switch (c) {
			case 1:
				result = "ZIP";
				break;
			case 2:
				result = "Zlib";
				break;
			case 3:
				result = "Bzip2";
				break;
			// Code 0 and any unlisted code read as "Uncompressed"; compressionToCode maps that
			// name, like any unknown one, back to 0.
			default:
				result = "Uncompressed";
		}
		return result;
	}
	public static int compressionToCode(String s) {
		int result;
		if (SBStrUtils.stringEquals(s, "ZIP", true)) {
			result = 1;
		}
		else if (SBStrUtils.stringEquals(s, "Zlib", true)) {
			result = 2;
		}
		else if (SBStrUtils.stringEquals(s, "Bzip2", true)) {
			result = 3;
		}
		else {
			result = 0;
		}
		return result;
	}
	public static int signatureTypeToInt(TSBPGPSignatureType st) {
		int result;
		// null is treated like stNormal and gives 0, as does any unlisted value.
		if (st == null || st == (TSBPGPSignatureType.stNormal)) {
			result = 0;
		}
		else if (st == (TSBPGPSignatureType.stOnePass)) {
			result = 1;
		}
		else if (st == (TSBPGPSignatureType.stDetached)) {
			result = 2;
		}
		else if (st == (TSBPGPSignatureType.stCleartext)) {
			result = 3;
		}
		else {
			result = 0;
		}
		return result;
	}
	public static int validityToInt(TSBPGPSignatureValidity validity) {
		int result;
		if (validity == (TSBPGPSignatureValidity.svValid)) {
			result = 0;
		}
		else if (validity == (TSBPGPSignatureValidity.svCorrupted)) {
			result = 1;
		}
		else if (validity == (TSBPGPSignatureValidity.svUnknownAlgorithm)) {
			result = 2;
		}
		else if (validity == (TSBPGPSignatureValidity.svNoKey)) {
			result = 3;
		}
		else {
			// Any value not matched above, null included, collapses into 4.
			result = 4;
		}
		return result;
	}
	public static int curveNameToCode(String curveName) {
		int result;
		if (SBStrUtils.stringEquals(curveName, "P256", true)) {
			result = 1;
		}
		else if (SBStrUtils.stringEquals(curveName, "P384", true)) {
			result = 2;
		}
		else if (SBStrUtils.stringEquals(curveName, "P521", true)) {
			result = 3;
		}
		else if (SBStrUtils.stringEquals(curveName, "ED25519", true)) {
			result = 4;
		}
		else if (SBStrUtils.stringEquals(curveName, "CURVE25519", true)) {
			result = 5;
		}
		else if (SBStrUtils.stringEquals(curveName, "BRAINPOOLP256", true) || SBStrUtils.stringEquals(curveName, "BRAINPOOL256", true)) {
			result = 6;
		}
		else if (SBStrUtils.stringEquals(curveName, "BRAINPOOLP512", true) || SBStrUtils.stringEquals(curveName, "BRAINPOOL512", true)) {
			result = 7;
		}
		else {
			result = 0;
		}
		return result;
	}
	public static String curveCodeToName(int code) {
		String result;
		{
			int c = code;
			switch (c) {
				case 3:
					return "P521";
				case 4:
					return "ED25519";
				case 5:
					return "CURVE25519";
				case 6:
					return "BRAINPOOLP256";
				case 1:
					return "P256";
				case 2:
					return "P384";
				case 7:
					return "BRAINPOOLP512";
			}
		}
		// Reached only when no case returned, e.g. for 0 or 8.
		result = "Unknown";
		return result;
	}
	// Maps an OpenPGP signature class code to a sequential index; unknown codes give 15
	public static int toSignatureClass(int sigClass) {
		int result;
		// Source codes are sparse and the result is dense: 24 becomes 7, 80 becomes 14, an
		// unlisted 3 becomes 15.
		switch (sigClass) {
			case 0:
				result = 0;
				break;
			case 1:
				result = 1;
				break;
			case 2:
				result = 2;
				break;
			case 16:
				result = 3;
				break;
			case 17:
				result = 4;
				break;
			case 18:
				result = 5;
				break;
			case 19:
				result = 6;
				break;
			case 24:
				result = 7;
				break;
			case 25:
				result = 8;
				break;
			case 31:
				result = 9;
				break;
			case 32:
				result = 10;
				break;
			case 40:
				result = 11;
				break;
			case 48:
				result = 12;
				break;
			case 64:
				result = 13;
				break;
			case 80:
				result = 14;
				break;
			default:
				result = 15;
		}
		return result;
	}
	public static int toCertificationType(int ct) {
		int result;
		{
			int value = ct;
			// Codes 1 to 3 pass through unchanged; 0, negatives and anything above 3 become 0.
			switch (value) {
				case 1:
					result = 1;
					break;
				case 2:
					result = 2;
					break;
				case 3:
					result = 3;
					break;
				default:
					result = 0;
			}
		}
		return result;
	}
}
