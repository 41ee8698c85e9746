/*
 * Static helpers for a KMIP layer. Most of them are pure lookup tables that translate numeric KMIP
 * identifiers (symmetric, public-key, hash, HMAC, certificate/signature algorithms and elliptic
 * curves) into the library's own integer identifiers, and back. Two pairs of methods convert a
 * certificate's or certificate request's key-usage flags to and from a KMIP bitfield. parsingError
 * records the highest error code seen through one-element array out-parameters. The dumper
 * routines write to the shared SBDumper.Dumper and nest: an object delegates to its key block, and
 * the key block delegates to its key value. Each forward table is paired with an inverse that
 * returns -1 for unknown input, while several forward tables return 32767.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.PKI.TElCertificateRequest;

/**
 * Global routines for working with KMIP objects.
 */

public final class SBKMIPCommon {

	/**
	 * Records a parsing error and throws it unless errors are tolerated.
	 * @param code The internal error code.
	 * @param message The error message.
	 * @param tolerate When false, an EElKMIPError with the message is thrown.
	 * @param maxCode The max error code value.
	 * @param maxMessage The error message corresponding to the max error code.
	 */
	public final static void parsingError(int code, final java.lang.String message, boolean tolerate, int[] maxCode, String[] maxMessage) {
		// The strict comparison keeps the first message seen for the highest code, so a later
		// error with an equal code does not replace it. Example: starting from maxCode[0] = 0,
		// codes 3, 2 and 3 in turn leave 3 and the first code-3 message stored.
		if (maxCode[0] < code) {
			maxCode[0] = code;
			maxMessage[0] = message;
		}
		// The record is updated before the throw, so a caller that catches EElKMIPError still
		// finds this message in maxMessage[0]. Both arrays are indexed unconditionally, so each
		// must be non-null and hold at least one element.
		if (!tolerate) {
			throw new EElKMIPError(message);
		}
	}

	/**
	 * Converts a KMIP symmetric key algorithm ID into an SBKeyAlgorithm ID.
	 * @param kmipSkeyAlgID An algorithm identifier as defined in KMIP Specification, and spit out by the
	 * KMIP parser.
	 * @param keyLength In/out key length; a zero value is replaced with the algorithm's default length.
	 * For AES, the length selects the algorithm variant.
	 * @return An integer specifying the algorithm identifier in the SBB valuation, or 32767.
	 */
	public final static int symmetricKeyAlgorithmFromKMIP(int kmipSkeyAlgID, TSBInteger keyLength) {
		int result;

		// 32767 is returned for any identifier not matched below, and keyLength is then left
		// exactly as passed.
		result = 32767;
		// Every branch follows one pattern. A keyLength of zero is replaced with that branch's
		// default, while a nonzero caller value is kept unchanged. Example: ID 1 with keyLength 0
		// returns 28674 and leaves keyLength at 64, while ID 1 with keyLength 56 returns 28674 and
		// keyLength stays 56.
		if (kmipSkeyAlgID == 1) {
			if (TSBInteger.equal(keyLength, 0)) {
				// fpcDeepCopy writes the freshly assigned value into the caller's TSBInteger,
				// which is how a default length reaches the caller through this in/out parameter.
				TSBInteger.assign(64).fpcDeepCopy(keyLength);
			}
			result = 28674;
		}
		else {
			if (kmipSkeyAlgID == 2) {
				if (TSBInteger.equal(keyLength, 0)) {
					TSBInteger.assign(192).fpcDeepCopy(keyLength);
				}
				result = 28675;
			}
			else {
				// ID 3 is the only branch whose returned identifier depends on keyLength, not just
				// on the KMIP ID.
				if (kmipSkeyAlgID == 3) {
					// Lengths 128 and 192 each select their own identifier. Every other length,
					// zero included, ends in 28679. Example: 192 gives 28678. Zero becomes 256 and
					// gives 28679. 512 stays 512 and also gives 28679.
					if (TSBInteger.equal(keyLength, 128)) {
						result = 28677;
					}
					else {
						if (TSBInteger.equal(keyLength, 192)) {
							result = 28678;
						}
						else {
							if (TSBInteger.equal(keyLength, 0)) {
								TSBInteger.assign(256).fpcDeepCopy(keyLength);
							}
							result = 28679;
						}
					}
				}
				else {
					if (kmipSkeyAlgID == 16) {
						if (TSBInteger.equal(keyLength, 0)) {
							TSBInteger.assign(256).fpcDeepCopy(keyLength);
						}
						result = 28688;
					}
					else {
						if (kmipSkeyAlgID == 17) {
							if (TSBInteger.equal(keyLength, 0)) {
								TSBInteger.assign(256).fpcDeepCopy(keyLength);
							}
							result = 28690;
						}
						else {
							if (kmipSkeyAlgID == 21) {
								if (TSBInteger.equal(keyLength, 0)) {
									TSBInteger.assign(128).fpcDeepCopy(keyLength);
								}
								result = 28676;
							}
							else {
								if (kmipSkeyAlgID == 22) {
									if (TSBInteger.equal(keyLength, 0)) {
										TSBInteger.assign(256).fpcDeepCopy(keyLength);
									}
									result = 28673;
								}
								else {
									if (kmipSkeyAlgID == 25) {
										if (TSBInteger.equal(keyLength, 0)) {
											TSBInteger.assign(256).fpcDeepCopy(keyLength);
										}
										result = 28689;
									}
								}
							}
						}
					}
				}
			}
		}
		// kmipSymmetricKeyAlgorithm maps each identifier produced here back to the same KMIP ID.
		// Because 28677, 28678 and 28679 all return to 3, a round trip keeps the algorithm but not
		// the length that chose the variant.
		return result;
	}

	/**
	 * Converts a KMIP public algorithm ID into an SBB public key and hash algorithm IDs.
	 * @param kmipAlgID The KMIP algorithm identifier as defined in the KMIP Specification and
	 * returned by the KMIP parser.
	 * @param pubkeyAlg The return parameter to accept the SB public key algorithm identifier at. If an
	 * algorithm cannot be represented as an SBB valuation, this parameter will be set to -1.
	 * @param hashAlg The return parameter to accept the SB hash algorithm identifier at. If an
	 * algorithm cannot be represented as an SBB valuation, this parameter will be set to -1.
	 */
	public final static void publicAndHashAlgorithmFromKMIP(int kmipAlgID, int[] pubkeyAlg, int[] hashAlg) {
		// The KMIP IDs form three families: 1 to 7 share public key 29697, 9 to 11 share 29698,
		// and 12 to 16 share 29702. Only the hash differs within a family. ID 8, and any value
		// below 1 or above 16, reaches the final else branch.
		if (kmipAlgID == 1) {
			pubkeyAlg[0] = 29697;
			hashAlg[0] = 28931;
		}
		else if (kmipAlgID == 2) {
			pubkeyAlg[0] = 29697;
			hashAlg[0] = 28930;
		}
		else if (kmipAlgID == 3) {
			pubkeyAlg[0] = 29697;
			hashAlg[0] = 28929;
		}
		else if (kmipAlgID == 4) {
			// For every ID handled here, feeding kmipPublicKeyAlgorithm of the public key and
			// kmipHashAlgorithm of the hash into the two-argument certificateAlgorithmFromKMIP
			// gives the same value as the one-argument form. Example for ID 4: 29697 maps to 4 and
			// 28935 maps to 5, (4, 5) gives 7, and certificateAlgorithmFromKMIP(4) is also 7.
			pubkeyAlg[0] = 29697;
			hashAlg[0] = 28935;
		}
		else if (kmipAlgID == 5) {
			pubkeyAlg[0] = 29697;
			hashAlg[0] = 28932;
		}
		else if (kmipAlgID == 6) {
			pubkeyAlg[0] = 29697;
			hashAlg[0] = 28933;
		}
		else if (kmipAlgID == 7) {
			pubkeyAlg[0] = 29697;
			hashAlg[0] = 28934;
		}
		else if (kmipAlgID == 9) {
			pubkeyAlg[0] = 29698;
			hashAlg[0] = 28929;
		}
		else if (kmipAlgID == 10) {
			pubkeyAlg[0] = 29698;
			hashAlg[0] = 28935;
		}
		else if (kmipAlgID == 11) {
			pubkeyAlg[0] = 29698;
			hashAlg[0] = 28932;
		}
		else if (kmipAlgID == 12) {
			pubkeyAlg[0] = 29702;
			hashAlg[0] = 28929;
		}
		else if (kmipAlgID == 13) {
			pubkeyAlg[0] = 29702;
			hashAlg[0] = 28935;
		}
		else if (kmipAlgID == 14) {
			pubkeyAlg[0] = 29702;
			hashAlg[0] = 28932;
		}
		else if (kmipAlgID == 15) {
			pubkeyAlg[0] = 29702;
			hashAlg[0] = 28933;
		}
		else if (kmipAlgID == 16) {
			pubkeyAlg[0] = 29702;
			hashAlg[0] = 28934;
		}
		else {
			// Both outputs are written on every path, so a caller may test either one for -1 to
			// detect an unsupported ID.
			pubkeyAlg[0] = -1;
			hashAlg[0] = -1;
		}
	}

	/**
	 * Reads KeyUsage from a certificate.
	 * @param c The certificate object to read the usage from.
	 * @return The integer bitfield like described in the KMIP specification, or 63 if there is no
	 * key usage extension.
	 */
	public final static int getCertificateKeyUsage(TElX509Certificate c) {
		int result;

		// 63 is 0x3F, the union of the bits set below for digital signature (3), key encipherment
		// (0x30) and data encipherment (0xC). It is returned when the certificate is null or lacks
		// the key usage extension.
		result = 63;
		// Bit 4 of the included-extensions mask is the flag setCertificateKeyUsage sets. When that
		// bit is clear, the KeyUsage object is never consulted, whatever it holds.
		if ((c == null) || ((c.getExtensions().getIncluded() & 4) != 4)) {
			return result;
		}
		// Digital signature sets both low bits, 0x1 and 0x2, together. Every later branch only ORs
		// bits in, so their order does not affect the result. Example: digital signature plus key
		// encipherment gives 3 | 0x30 = 0x33, which is 51.
		if (!c.getExtensions().getKeyUsage().getDigitalSignature()) {
			result = 0;
		}
		else {
			result = 3;
		}
		if (c.getExtensions().getKeyUsage().getNonRepudiation()) {
			result = result | 0x400;
		}
		if (c.getExtensions().getKeyUsage().getKeyEncipherment()) {
			result = result | 0x30;
		}
		if (c.getExtensions().getKeyUsage().getDataEncipherment()) {
			// Data encipherment contributes 0xC, the same two bits that encipher-only (0x4) and
			// decipher-only (0x8) contribute below. A result with those bits set can therefore
			// come from either source.
			result = result | 0xC;
		}
		if (c.getExtensions().getKeyUsage().getKeyAgreement()) {
			result = result | 0x800;
		}
		if (c.getExtensions().getKeyUsage().getKeyCertSign()) {
			result = result | 0x1000;
		}
		if (c.getExtensions().getKeyUsage().getCRLSign()) {
			result = result | 0x2000;
		}
		if (c.getExtensions().getKeyUsage().getEncipherOnly()) {
			result = result | 0x4;
		}
		if (c.getExtensions().getKeyUsage().getDecipherOnly()) {
			result = result | 0x8;
		}
		// With the extension present and no flag set, the result is 0, which is distinct from the
		// 63 returned when the extension is absent.
		return result;
	}

	/**
	 * Writes key usage into a certificate.
	 * @param keyUsage The integer bitfield holding the key usage information like described in the KMIP
	 * specification.
	 * @param c The certificate to write the usage to.
	 */
	public final static void setCertificateKeyUsage(int keyUsage, TElX509Certificate c) {
		// OR-ing 4 into the included mask marks the key usage extension as present while keeping
		// the other extension flags. getCertificateKeyUsage tests this same bit.
		c.getExtensions().setIncluded(c.getExtensions().getIncluded() | 4);
		// Every flag is written explicitly true or false, so any earlier key usage on the
		// certificate is overwritten, not merged. Either of the two low bits alone is enough to
		// turn digital signature on.
		if (((keyUsage & 2) != 0) || ((keyUsage & 1) != 0)) {
			c.getExtensions().getKeyUsage().setDigitalSignature(true);
		}
		else {
			c.getExtensions().getKeyUsage().setDigitalSignature(false);
		}
		if ((keyUsage & 0x400) != 0) {
			c.getExtensions().getKeyUsage().setNonRepudiation(true);
		}
		else {
			c.getExtensions().getKeyUsage().setNonRepudiation(false);
		}
		// Key encipherment is set when either 0x10 or 0x20 is present, mirroring the 0x30 pair
		// that getCertificateKeyUsage emits for it.
		if (((keyUsage & 0x10) != 0) || ((keyUsage & 0x20) != 0)) {
			c.getExtensions().getKeyUsage().setKeyEncipherment(true);
		}
		else {
			c.getExtensions().getKeyUsage().setKeyEncipherment(false);
		}
		// Bits 0x4 and 0x8 are each read twice: here for data encipherment, and again below for
		// encipher-only and decipher-only. Example: keyUsage 0x4 turns on DataEncipherment and
		// EncipherOnly and leaves DecipherOnly false.
		if (((keyUsage & 0x4) != 0) || ((keyUsage & 0x8) != 0)) {
			c.getExtensions().getKeyUsage().setDataEncipherment(true);
		}
		else {
			c.getExtensions().getKeyUsage().setDataEncipherment(false);
		}
		if ((keyUsage & 0x800) != 0) {
			c.getExtensions().getKeyUsage().setKeyAgreement(true);
		}
		else {
			c.getExtensions().getKeyUsage().setKeyAgreement(false);
		}
		// The high bits 0x400, 0x800, 0x1000 and 0x2000 each map to exactly one flag, matching the
		// bits getCertificateKeyUsage ORs in for the same flags.
		if ((keyUsage & 0x1000) != 0) {
			c.getExtensions().getKeyUsage().setKeyCertSign(true);
		}
		else {
			c.getExtensions().getKeyUsage().setKeyCertSign(false);
		}
		if ((keyUsage & 0x2000) != 0) {
			c.getExtensions().getKeyUsage().setCRLSign(true);
		}
		else {
			c.getExtensions().getKeyUsage().setCRLSign(false);
		}
		if ((keyUsage & 0x4) != 0) {
			c.getExtensions().getKeyUsage().setEncipherOnly(true);
		}
		else {
			c.getExtensions().getKeyUsage().setEncipherOnly(false);
		}
		if ((keyUsage & 0x8) != 0) {
			c.getExtensions().getKeyUsage().setDecipherOnly(true);
		}
		else {
			c.getExtensions().getKeyUsage().setDecipherOnly(false);
		}
	}

	/**
	 * Reads KeyUsage from a certificate request.
	 * @param c The certificate reqeust object to read the usage from.
	 * @return The integer bitfield like described in the KMIP specification, or 63 if there is no
	 * key usage extension.
	 */
	public final static int getCertificateRequesKeyUsage(TElCertificateRequest c) { 
		int result;

		// Uses the same bit layout and the same 63 default as getCertificateKeyUsage, applied to
		// the request's extensions.
		result = 63;
		// A null request, or a request whose included mask lacks bit 4, returns 63 without reading
		// the KeyUsage object.
		if ((c == null) || ((c.getExtensions().getIncluded() & 4) != 4)) {
			return result;
		}
		// Example: a request with only key agreement and CRL sign set yields 0 | 0x800 | 0x2000 =
		// 0x2800.
		if (!c.getExtensions().getKeyUsage().getDigitalSignature()) {
			result = 0;
		}
		else {
			result = 3;
		}
		if (c.getExtensions().getKeyUsage().getNonRepudiation()) {
	    	result = result | 0x400;
		}
		if (c.getExtensions().getKeyUsage().getKeyEncipherment()) {
			result = result | 0x30;
		}
		if (c.getExtensions().getKeyUsage().getDataEncipherment()) {
			result = result | 0xC;
		}
		if (c.getExtensions().getKeyUsage().getKeyAgreement()) {
			result = result | 0x800;
		}
		if (c.getExtensions().getKeyUsage().getKeyCertSign()) {
			result = result | 0x1000;
		}
		if (c.getExtensions().getKeyUsage().getCRLSign()) {
			result = result | 0x2000;
		}
		if (c.getExtensions().getKeyUsage().getEncipherOnly()) {
			result = result | 0x4;
		}
		if (c.getExtensions().getKeyUsage().getDecipherOnly()) {
			result = result | 0x8;
		}
		return result;
	}

	/**
	 * Writes KeyUsage into a certificate request.
	 * @param keyUsage The integer bitfield holding the key usage information like described in the KMIP
	 * specification.
	 * @param c The certificate reqeust to write the usage to.
	 */
	public final static void setCertificateRequestKeyUsage(int keyUsage, TElCertificateRequest c) {
		// Sets bit 4 in the request's included mask before writing the flags, so
		// getCertificateRequesKeyUsage then reads them back instead of returning 63.
		c.getExtensions().setIncluded(c.getExtensions().getIncluded() | 4);
		// Like the certificate version, each flag is assigned on both branches, so every previous
		// key-usage setting on the request is replaced.
		if (((keyUsage & 0x2) != 0) || ((keyUsage & 0x1) != 0)) {
			c.getExtensions().getKeyUsage().setDigitalSignature(true);
		}
		else {
			c.getExtensions().getKeyUsage().setDigitalSignature(false);
		}
		if ((keyUsage & 0x400) != 0) {
			c.getExtensions().getKeyUsage().setNonRepudiation(true);
		}
		else {
			c.getExtensions().getKeyUsage().setNonRepudiation(false);
		}
		if (((keyUsage & 0x10) != 0) || ((keyUsage & 0x20) != 0)) {
			c.getExtensions().getKeyUsage().setKeyEncipherment(true);
		}
		else {
			c.getExtensions().getKeyUsage().setKeyEncipherment(false);
		}
		// 0x4 and 0x8 drive data encipherment here and also encipher-only and decipher-only
		// further down. For example, 0x8 sets DataEncipherment and DecipherOnly.
		if (((keyUsage & 0x4) != 0) || ((keyUsage & 0x8) != 0)) {
			c.getExtensions().getKeyUsage().setDataEncipherment(true);
		}
		else {
			c.getExtensions().getKeyUsage().setDataEncipherment(false);
		}
		if ((keyUsage & 0x800) != 0) {
			c.getExtensions().getKeyUsage().setKeyAgreement(true);
		}
		else {
			c.getExtensions().getKeyUsage().setKeyAgreement(false);
		}
		if ((keyUsage & 0x1000) != 0) {
			c
			.getExtensions().getKeyUsage().setKeyCertSign(true);
		}
		else {
			c.getExtensions().getKeyUsage().setKeyCertSign(false);
		}
		if ((keyUsage & 0x2000) != 0) {
			c.getExtensions().getKeyUsage().setCRLSign(true);
		}
		else {
			c.getExtensions().getKeyUsage().setCRLSign(false);
		}
		if ((keyUsage & 0x4) != 0) {
			c.getExtensions().getKeyUsage().setEncipherOnly(true);
		}
		else {
			c.getExtensions().getKeyUsage().setEncipherOnly(false);
		}
		if ((keyUsage & 0x8) != 0) {
			c.getExtensions().getKeyUsage().setDecipherOnly(true);
		}
		else {
			c.getExtensions().getKeyUsage().setDecipherOnly(false);
		}
	}

	/**
	 * Writes a KMIP object into the global dumper. Nothing is written when no dumper is set or its
	 * detail level has ordinal 0.
	 * @param level The dump level.
	 * @param header The header tag passed to the dumper.
	 * @param argument The argument tag passed to the dumper.
	 * @param url The URL tag passed to the dumper.
	 * @param resourceGroup The resource group tag passed to the dumper.
	 * @param connectionGroup The connection group tag passed to the dumper.
	 * @param value The KMIP object data to be dumped out.
	 */
	public final static void dumperKMIPObject(final TSBDumperDetailLevel level, final String header, final String argument, final String url, final String resourceGroup, final String connectionGroup, 
		final TElKMIPObject value) {
		// The check reads the global dumper's own level, not the level argument; level is only
		// forwarded to each write. The static SBDumper.Dumper field is read again for every write
		// below.
		if ((SBDumper.Dumper == null) || (SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
			return;
		}
		// Types are tested in a fixed order and the first match wins. Certificate and opaque
		// objects print their bytes directly, while every other recognised type hands its key
		// block to dumperKMIPKeyBlock.
		if (value instanceof TElKMIPCertificateObject) {
			SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Object Type: Certificate");
			SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Certificate Type: " + SBStrUtils.intToStr(((TElKMIPCertificateObject)value).getCertificateType()));
			SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Certificate Value:");
			// The length expression guards only against a null array: a null certificate value is
			// passed on with a length of 0 instead of being dereferenced here.
			SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPCertificateObject)value).getCertificateValue(), 0, ((TElKMIPCertificateObject)value).getCertificateValue() != null ? ((TElKMIPCertificateObject)value).getCertificateValue().length : 0);
		}
		else {
			if (value instanceof TElKMIPSymmetricKeyObject) {
				SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Object Type: Symmetric Key");
				// Key-bearing objects print a type line and any type-specific fields, then
				// delegate to dumperKMIPKeyBlock, which in turn calls dumperKMIPKeyValue, giving a
				// three-level nested output.
				SBKMIPCommon.dumperKMIPKeyBlock(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPSymmetricKeyObject)value).getKeyBlock());
			}
			else {
				if (value instanceof TElKMIPPublicKeyObject) {
					SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Object Type: Public Key");
					SBKMIPCommon.dumperKMIPKeyBlock(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPPublicKeyObject)value).getKeyBlock());
				}
				else {
					if (value instanceof TElKMIPPrivateKeyObject) {
						SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Object Type: Private Key");
						SBKMIPCommon.dumperKMIPKeyBlock(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPPrivateKeyObject)value).getKeyBlock());
					}
					else {
						if (value instanceof TElKMIPSplitKeyObject) {
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Object Type: Split Key");
							// Split-key counters, the threshold and the method are printed as
							// plain integers via intToStr, without translating them to names.
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Split Key Parts: " + SBStrUtils.intToStr(((TElKMIPSplitKeyObject)value).getSplitKeyParts()));
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Part Identifier: " + SBStrUtils.intToStr(((TElKMIPSplitKeyObject)value).getKeyPartIdentifier()));
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Split Key Threshold: " + SBStrUtils.intToStr(((TElKMIPSplitKeyObject)value).getSplitKeyThreshold()));
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Split Key Method: " + SBStrUtils.intToStr(((TElKMIPSplitKeyObject)value).getSplitKeyMethod()));
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Prime Field Size:");
							// The prime field size is dumped as raw bytes, with the same
							// null-length guard used for every byte array in this class.
							SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPSplitKeyObject)value).getPrimeFieldSize(), 0, ((TElKMIPSplitKeyObject)value).getPrimeFieldSize() != null ? ((TElKMIPSplitKeyObject)value).getPrimeFieldSize().length : 0);
							SBKMIPCommon.dumperKMIPKeyBlock(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPSplitKeyObject)value).getKeyBlock());
						}
						else {
							if (value instanceof TElKMIPSecretDataObject) {
								SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Object Type: Secret Data");
								SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Secret Data Type: " + SBStrUtils.intToStr(((TElKMIPSecretDataObject)value).getSecretDataType()));
								SBKMIPCommon.dumperKMIPKeyBlock(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPSecretDataObject)value).getKeyBlock());
							}
							else {
								if (value instanceof TElKMIPOpaqueObject) {
									SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Object Type: Opaque");
									SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Data Type: " + SBStrUtils.intToStr(((TElKMIPOpaqueObject)value).getDataType()));
									SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Data Value:");
									SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPOpaqueObject)value).getDataValue(), 0, ((TElKMIPOpaqueObject)value).getDataValue() != null ? ((TElKMIPOpaqueObject)value).getDataValue().length : 0);
								}
								else {
									if (value instanceof TElKMIPPGPKeyObject) {
										SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Object Type: PGP Key");
										SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Version: " + SBStrUtils.intToStr(((TElKMIPPGPKeyObject)value).getKeyVersion()));
										SBKMIPCommon.dumperKMIPKeyBlock(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPPGPKeyObject)value).getKeyBlock());
									}
									else {
										// A null value fails every instanceof test above, so it
										// can only arrive here. Any non-null object of a type not
										// listed gets the unknown-type line instead.
										if (value == null) {
											SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Object is null");
										}
										else {
											SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Unknown type of Object");
										}
									}
								}
							}
						}	
					}
				}
			}
		}
	}	

	/**
	 * Writes a KMIP key value into the global dumper. Nothing is written when no dumper is set or its
	 * detail level has ordinal 0.
	 * @param level The dump level.
	 * @param header The header tag passed to the dumper.
	 * @param argument The argument tag passed to the dumper.
	 * @param url The URL tag passed to the dumper.
	 * @param resourceGroup The resource group tag passed to the dumper.
	 * @param connectionGroup The connection group tag passed to the dumper.
	 * @param value The KMIP value data to be dumped out.
	 */
	public final static void dumperKMIPKeyValue(final TSBDumperDetailLevel level, final String header, final String argument, final String url, final String resourceGroup, final String connectionGroup, 
		final TElKMIPKeyValue value) {
		// These guards repeat the ones in dumperKMIPObject so this method can be called on its
		// own. When reached through dumperKMIPKeyBlock they have already passed.
		if (SBDumper.Dumper == null) {
			return;
		}
		if (SBDumper.Dumper.getLevel().fpcOrdinal() == 0) {
			return;
		}
		// A null key value prints a single line and nothing else; no type or byte dump follows.
		if (value == null) {
			SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Value: NULL");
		}
		else {
			// Wrapped, plaintext and transparent symmetric values each print a type line, a label
			// and one byte dump. The transparent asymmetric types print one label and dump per
			// component, in a fixed order.
			if (value instanceof TElKMIPWrappedKeyValue) {
				SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Value Type: Wrapped");
				SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Value Data:");
				SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPWrappedKeyValue)value).getKey(), 0, ((TElKMIPWrappedKeyValue)value).getKey() != null ? ((TElKMIPWrappedKeyValue)value).getKey().length : 0);
			}
			else {
				if (value instanceof TElKMIPPlaintextKeyValue) {
					SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Value Type: Plaintext");
					SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Value Data:");
					SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPPlaintextKeyValue)value).getKeyMaterial(), 0, ((TElKMIPPlaintextKeyValue)value).getKeyMaterial() != null ? ((TElKMIPPlaintextKeyValue)value).getKeyMaterial().length : 0);
				}
				else {
					if (value instanceof TElKMIPTransparentSymmetricKeyValue) {
						SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Value Type: Transparent Symmetric Key");
						SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Value Data:");
						SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentSymmetricKeyValue)value).getKey(), 0, ((TElKMIPTransparentSymmetricKeyValue)value).getKey() != null ? ((TElKMIPTransparentSymmetricKeyValue)value).getKey().length : 0);			
					}
					else {
						// Each component is guarded independently, so a component that is absent
						// still prints its label, followed by a zero-length dump.
						if (value instanceof TElKMIPTransparentDSAPrivateKeyValue) {
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Value Type: Transparent DSA Private");
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "P:");
							SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDSAPrivateKeyValue)value).getP(), 0, ((TElKMIPTransparentDSAPrivateKeyValue)value).getP() != null ? ((TElKMIPTransparentDSAPrivateKeyValue)value).getP().length : 0);
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Q:");
							SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDSAPrivateKeyValue)value).getQ(), 0, ((TElKMIPTransparentDSAPrivateKeyValue)value).getQ() != null ? ((TElKMIPTransparentDSAPrivateKeyValue)value).getQ().length : 0);
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "G:");
							SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDSAPrivateKeyValue)value).getG(), 0, ((TElKMIPTransparentDSAPrivateKeyValue)value).getG() != null ? ((TElKMIPTransparentDSAPrivateKeyValue)value).getG().length : 0);
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "X:");
							SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDSAPrivateKeyValue)value).getX(), 0, ((TElKMIPTransparentDSAPrivateKeyValue)value).getX() != null ? ((TElKMIPTransparentDSAPrivateKeyValue)value).getX().length : 0);
						}
						else {
							if (value instanceof TElKMIPTransparentDSAPublicKeyValue) {
								SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Value Type: Transparent DSA Public");
								SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "P:");
								SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDSAPublicKeyValue)value).getP(), 0, ((TElKMIPTransparentDSAPublicKeyValue)value).getP() != null ? ((TElKMIPTransparentDSAPublicKeyValue)value).getP().length : 0);
								SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Q:");
								SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDSAPublicKeyValue)value).getQ(), 0, ((TElKMIPTransparentDSAPublicKeyValue)value).getQ() != null ? ((TElKMIPTransparentDSAPublicKeyValue)value).getQ().length : 0);
								SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "G:");
								SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDSAPublicKeyValue)value).getG(), 0, ((TElKMIPTransparentDSAPublicKeyValue)value).getG() != null ? ((TElKMIPTransparentDSAPublicKeyValue)value).getG().length : 0);
								SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Y:");
								SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDSAPublicKeyValue)value).getY(), 0, ((TElKMIPTransparentDSAPublicKeyValue)value).getY() != null ? ((TElKMIPTransparentDSAPublicKeyValue)value).getY().length : 0);
							}
							else {
								// The RSA private branch prints eight components, in order:
								// modulus, both exponents, both primes, both prime exponents and
								// the CRT coefficient.
								if (value instanceof TElKMIPTransparentRSAPrivateKeyValue) {
									SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Value Type: Transparent RSA Private");
									SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Modulus:");
									SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentRSAPrivateKeyValue)value).getModulus(), 0, ((TElKMIPTransparentRSAPrivateKeyValue)value).getModulus() != null ? ((TElKMIPTransparentRSAPrivateKeyValue)value).getModulus().length : 0);
									SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "PrivateExponent:");
									SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentRSAPrivateKeyValue)value).getPrivateExponent(), 0, ((TElKMIPTransparentRSAPrivateKeyValue)value).getPrivateExponent() != null ? ((TElKMIPTransparentRSAPrivateKeyValue)value).getPrivateExponent().length : 0);
									SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "PublicExponent:");
									SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentRSAPrivateKeyValue)value).getPublicExponent(), 0, ((TElKMIPTransparentRSAPrivateKeyValue)value).getPublicExponent() != null ? ((TElKMIPTransparentRSAPrivateKeyValue)value).getPublicExponent().length : 0);
									SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "P:");
									SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentRSAPrivateKeyValue)value).getP(), 0, ((TElKMIPTransparentRSAPrivateKeyValue)value).getP() != null ? ((TElKMIPTransparentRSAPrivateKeyValue)value).getP().length : 0);
									SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Q:");
									SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentRSAPrivateKeyValue)value).getQ(), 0, ((TElKMIPTransparentRSAPrivateKeyValue)value).getQ() != null ? ((TElKMIPTransparentRSAPrivateKeyValue)value).getQ().length : 0);
									SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "PrimeExponentP:");
									SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentRSAPrivateKeyValue)value).getPrimeExponentP(), 0, ((TElKMIPTransparentRSAPrivateKeyValue)value).getPrimeExponentP() != null ? ((TElKMIPTransparentRSAPrivateKeyValue)value).getPrimeExponentP().length : 0);
									SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "PrimeExponentQ:");
									SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentRSAPrivateKeyValue)value).getPrimeExponentQ(), 0, ((TElKMIPTransparentRSAPrivateKeyValue)value).getPrimeExponentQ() != null ? ((TElKMIPTransparentRSAPrivateKeyValue)value).getPrimeExponentQ().length : 0);
									SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "CRTCoefficient:");
									SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentRSAPrivateKeyValue)value).getCRTCoefficient(), 0, ((TElKMIPTransparentRSAPrivateKeyValue)value).getCRTCoefficient() != null ? ((TElKMIPTransparentRSAPrivateKeyValue)value).getCRTCoefficient().length : 0);
								}
								else {
									if (value instanceof TElKMIPTransparentRSAPublicKeyValue) {
										SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Value Type: Transparent RSA Public");
										SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Modulus:");
										SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentRSAPublicKeyValue)value).getModulus(), 0, ((TElKMIPTransparentRSAPublicKeyValue)value).getModulus() != null ? ((TElKMIPTransparentRSAPublicKeyValue)value).getModulus().length : 0);
										SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "PublicExponent:");
										SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentRSAPublicKeyValue)value).getPublicExponent(), 0, ((TElKMIPTransparentRSAPublicKeyValue)value).getPublicExponent() != null ? ((TElKMIPTransparentRSAPublicKeyValue)value).getPublicExponent().length : 0);
									}
									else {
										// The DH private and public branches share the P, Q, G and
										// J prefix and differ only in the last component, X for
										// private and Y for public.
										if (value instanceof TElKMIPTransparentDHPrivateKeyValue) {
											SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Value Type: Transparent DH Private");
											SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "P:");
											SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDHPrivateKeyValue)value).getP(), 0, ((TElKMIPTransparentDHPrivateKeyValue)value).getP() != null ? ((TElKMIPTransparentDHPrivateKeyValue)value).getP().length : 0);
											SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Q:");
											SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDHPrivateKeyValue)value).getQ(), 0, ((TElKMIPTransparentDHPrivateKeyValue)value).getQ() != null ? ((TElKMIPTransparentDHPrivateKeyValue)value).getQ().length : 0);
											SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "G:");
											SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDHPrivateKeyValue)value).getG(), 0, ((TElKMIPTransparentDHPrivateKeyValue)value).getG() != null ? ((TElKMIPTransparentDHPrivateKeyValue)value).getG().length : 0);
											SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "J:");
											SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDHPrivateKeyValue)value).getJ(), 0, ((TElKMIPTransparentDHPrivateKeyValue)value).getJ() != null ? ((TElKMIPTransparentDHPrivateKeyValue)value).getJ().length : 0);
											SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "X:");
											SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDHPrivateKeyValue)value).getX(), 0, ((TElKMIPTransparentDHPrivateKeyValue)value).getX() != null ? ((TElKMIPTransparentDHPrivateKeyValue)value).getX().length : 0);
										}
										else {
											if (value instanceof TElKMIPTransparentDHPublicKeyValue) {
												SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Value Type: Transparent DH Public");
												SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "P:");
												SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDHPublicKeyValue)value).getP(), 0, ((TElKMIPTransparentDHPublicKeyValue)value).getP() != null ? ((TElKMIPTransparentDHPublicKeyValue)value).getP().length : 0);
												SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Q:");
												SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDHPublicKeyValue)value).getQ(), 0, ((TElKMIPTransparentDHPublicKeyValue)value).getQ() != null ? ((TElKMIPTransparentDHPublicKeyValue)value).getQ().length : 0);
												SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "G:");
												SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDHPublicKeyValue)value).getG(), 0, ((TElKMIPTransparentDHPublicKeyValue)value).getG() != null ? ((TElKMIPTransparentDHPublicKeyValue)value).getG().length : 0);
												SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "J:");
												SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDHPublicKeyValue)value).getJ(), 0, ((TElKMIPTransparentDHPublicKeyValue)value).getJ() != null ? ((TElKMIPTransparentDHPublicKeyValue)value).getJ().length : 0);
												SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Y:");
												SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentDHPublicKeyValue)value).getY(), 0, ((TElKMIPTransparentDHPublicKeyValue)value).getY() != null ? ((TElKMIPTransparentDHPublicKeyValue)value).getY().length : 0);
											}
											else {
												// The curve is printed as its raw KMIP integer; it
												// is not passed through ellipticCurveFromKMIP.
												if (value instanceof TElKMIPTransparentECPrivateKeyValue) {
													SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Value Type: Transparent EC Private");
													SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Recommended Curve: " + SBStrUtils.intToStr(((TElKMIPTransparentECPrivateKeyValue)value).getRecommendedCurve()));
													SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "D:");
													SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentECPrivateKeyValue)value).getD(), 0, ((TElKMIPTransparentECPrivateKeyValue)value).getD() != null ? ((TElKMIPTransparentECPrivateKeyValue)value).getD().length : 0);
												}
												else {
													if (value instanceof TElKMIPTransparentECPublicKeyValue) {
														SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Value Type: Transparent EC Public");
														SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Recommended Curve: " + SBStrUtils.intToStr(((TElKMIPTransparentECPublicKeyValue)value).getRecommendedCurve()));
														SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "QString:");
														SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPTransparentECPublicKeyValue)value).getQString(), 0, ((TElKMIPTransparentECPublicKeyValue)value).getQString() != null ? ((TElKMIPTransparentECPublicKeyValue)value).getQString().length : 0);
													}
													else {
														// Reached by any non-null key value whose type is
														// not among the eleven tested above.
														SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Unknown Key Value");	
													}
												}	
											}	
										}
									}
								}
							}	
						}
					}	
				}
			}
		}
	}

	/**
	 * Writes a KMIP key block into the global dumper. Nothing is written when no dumper is set or its
	 * detail level has ordinal 0.
	 * @param level The dump level.
	 * @param header The header tag passed to the dumper.
	 * @param argument The argument tag passed to the dumper.
	 * @param url The URL tag passed to the dumper.
	 * @param resourceGroup The resource group tag passed to the dumper.
	 * @param connectionGroup The connection group tag passed to the dumper.
	 * @param value The KMIP block data to be dumped out.
	 */
	public final static void dumperKMIPKeyBlock(final TSBDumperDetailLevel level, final String header, final String argument, final String url, final String resourceGroup, final String connectionGroup, 
		final TElKMIPKeyBlock value) {

		// Same early exit as the other dumper routines. No output is produced at all when the
		// dumper is absent or its own level has ordinal 0.
		if (SBDumper.Dumper == null) {
			return;
		}
		if (SBDumper.Dumper.getLevel().fpcOrdinal() == 0) {
			return;
		}
		// The four numeric header fields are printed as raw integers, in this fixed order, before
		// the key value.
		SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Format Type: " + SBStrUtils.intToStr(value.getKeyFormatType()));
		SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Key Compression Type: " + SBStrUtils.intToStr(value.getKeyCompressionType()));
		SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Cryptographic Algorithm: " + SBStrUtils.intToStr(value.getCryptographicAlgorithm()));
		SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Cryptographic Length: " + SBStrUtils.intToStr(value.getCryptographicLength()));
		// dumperKMIPKeyValue handles a null key value itself, printing "Key Value: NULL".
		SBKMIPCommon.dumperKMIPKeyValue(level, header, argument, url, resourceGroup, connectionGroup, value.getKeyValue());
		// Key wrapping data is optional. When it is absent, the output for this block ends after
		// the key value.
		if (value.getKeyWrappingData() != null) {
			SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Wrapping Method: " + SBStrUtils.intToStr(value.getKeyWrappingData().getWrappingMethod()));
			// Encryption and MAC key information print only when present. The MAC signature,
			// IV/counter/nonce and encoding option always print inside this block, with empty
			// dumps for null arrays.
			if (value.getKeyWrappingData().getEncryptionKeyInformation() != null)
				SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "UniqueIdentifier of Encryption Key Information: " + value.getKeyWrappingData().getEncryptionKeyInformation().getUniqueIdentifier());
			if (value.getKeyWrappingData().getMACSignatureKeyInformation() != null)
				SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "UniqueIdentifier of MAC Signature Key Information: " + value.getKeyWrappingData().getMACSignatureKeyInformation().getUniqueIdentifier());
			SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "MAC Signature:");
			SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, value.getKeyWrappingData().getMACSignature(), 0, value.getKeyWrappingData().getMACSignature() != null ? value.getKeyWrappingData().getMACSignature().length : 0);
			SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "IV/Counter/Nonce:");
			SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, value.getKeyWrappingData().getIVCounterNonce(), 0, value.getKeyWrappingData().getIVCounterNonce() != null ? value.getKeyWrappingData().getIVCounterNonce().length : 0);
			SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "EncodingOption: " + SBStrUtils.intToStr(value.getKeyWrappingData().getEncodingOption()));
		}
	}

	/**
	 * Writes credentials into the global dumper; passwords are masked. Nothing is written when no
	 * dumper is set or its detail level has ordinal 0.
	 * @param level The dump level.
	 * @param header The header tag passed to the dumper.
	 * @param argument The argument tag passed to the dumper.
	 * @param url The URL tag passed to the dumper.
	 * @param resourceGroup The resource group tag passed to the dumper.
	 * @param connectionGroup The connection group tag passed to the dumper.
	 * @param value The KMIP credential list to be dumped out.
	 */
	public final static void dumperKMIPCredentials(final TSBDumperDetailLevel level, final String header, final String argument, final String url, final String resourceGroup, final String connectionGroup, 
		final TElKMIPCredentialList value) {
		
		// Loop index over the credential list.
		int i;

		if (SBDumper.Dumper == null) {
			return;
		}
		if (SBDumper.Dumper.getLevel().fpcOrdinal() == 0) {
			return;
		}
		// A null list and a list with zero items both fall to the "Credentials: empty" line, so
		// the header line is printed only when at least one credential follows.
		if ((value != null) && (value.getCount() > 0)) {
			SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Credentials: ");
			// i runs from 0 to getCount() - 1 inclusive, so each item is visited once, in list
			// order, and items are matched by runtime type.
			for (i = 0; i <= value.getCount() - 1; i++)
				if (value.getItem(i) instanceof TElKMIPPasswordCredential) {
					SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Credential Type: Password");
					SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Username: " + ((TElKMIPPasswordCredential)value.getItem(i)).getUsername());
					// Only the password's length survives: stringOfChar builds that many '*'
					// characters. A six-character password prints as six asterisks, and a null
					// password as an empty string. The username is printed in full.
					SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Password: " + String.valueOf(SBUtils.stringOfChar('*', ((TElKMIPPasswordCredential)value.getItem(i)).getPassword() == null ? 0:((TElKMIPPasswordCredential)value.getItem(i)).getPassword().length())));
				}
				else {
					if (value.getItem(i) instanceof TElKMIPDeviceCredential) {
						SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Credential Type: Device");
						SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Device Serial Number: " + ((TElKMIPDeviceCredential)value.getItem(i)).getDeviceSerialNumber());
						// The device password is masked the same way. The serial number and the
						// device, network, machine and media identifiers are printed unmasked.
						SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Password: " + String.valueOf(SBUtils.stringOfChar('*', ((TElKMIPDeviceCredential)value.getItem(i)).getPassword() == null ? 0:((TElKMIPDeviceCredential)value.getItem(i)).getPassword().length())));
						SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Device Identifier: " + ((TElKMIPDeviceCredential)value.getItem(i)).getDeviceIdentifier());
						SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Network Identifier: " + ((TElKMIPDeviceCredential)value.getItem(i)).getNetworkIdentifier());
						SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Machine Identifier: " + ((TElKMIPDeviceCredential)value.getItem(i)).getMachineIdentifier());
						SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Media Identifier: " + ((TElKMIPDeviceCredential)value.getItem(i)).getMediaIdentifier());
					}
					else {
						if (value.getItem(i) instanceof TElKMIPAttestationCredential) {
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Credential Type: Attestation");
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Nonce ID:");
							// The nonce's ID and value are dumped as bytes, each with its own
							// null-length guard. getNonce() itself is used without a null test.
							SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPAttestationCredential)value.getItem(i)).getNonce().getID(), 0, ((TElKMIPAttestationCredential)value.getItem(i)).getNonce().getID() != null ? ((TElKMIPAttestationCredential)value.getItem(i)).getNonce().getID().length : 0);
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Nonce Value:");
							SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPAttestationCredential)value.getItem(i)).getNonce().getValue(), 0, ((TElKMIPAttestationCredential)value.getItem(i)).getNonce().getValue() != null ? ((TElKMIPAttestationCredential)value.getItem(i)).getNonce().getValue().length : 0);
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Attestation Type: " + SBStrUtils.intToStr(((TElKMIPAttestationCredential)value.getItem(i)).getAttestationType()));
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Attestation Measurement:");
							SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPAttestationCredential)value.getItem(i)).getAttestationMeasurement(), 0, ((TElKMIPAttestationCredential)value.getItem(i)).getAttestationMeasurement() != null ? ((TElKMIPAttestationCredential)value.getItem(i)).getAttestationMeasurement().length : 0);
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Attestation Assertion:");
							SBDumper.Dumper.writeBinary(level, header, argument, url, resourceGroup, connectionGroup, ((TElKMIPAttestationCredential)value.getItem(i)).getAttestationAssertion(), 0, ((TElKMIPAttestationCredential)value.getItem(i)).getAttestationAssertion() != null ? ((TElKMIPAttestationCredential)value.getItem(i)).getAttestationAssertion().length : 0);	
						}
						else {
							// Any credential whose type is not password, device or attestation
							// prints only this line.
							SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Credential Type: Unknown");
						}
					}
				}
		}
		else {
			SBDumper.Dumper.writeString(level, header, argument, url, resourceGroup, connectionGroup, "Credentials: empty");
		}
	}

	/* Maps a KMIP algorithm identifier to an SB certificate algorithm; 32767 if unknown */
	public final static int certificateAlgorithmFromKMIP(int kmipCalgID) {
		// Accepts IDs 1 to 7 and 9 to 16. ID 8 and every other value fall through to 32767.
		// kmipSignatureAlgorithm returns each of these fifteen results to the ID it came from.
		if (kmipCalgID == 1)
			return 1;
		if (kmipCalgID == 2)
			return 2;
		if (kmipCalgID == 3)
			return 3;
		if (kmipCalgID == 4)
			return 7;
		if (kmipCalgID == 5)
			return 8;
		if (kmipCalgID == 6)
			return 9;
		if (kmipCalgID == 7)
			return 10;
		if (kmipCalgID == 9)
			return 5;
		if (kmipCalgID == 10)
			return 34;
		if (kmipCalgID == 11)
			return 35;
		if (kmipCalgID == 12)
			return 15;
		if (kmipCalgID == 13)
			return 17;
		if (kmipCalgID == 14)
			return 18;
		if (kmipCalgID == 15)
			return 19;
		if (kmipCalgID == 16)
			return 20;
		// The unknown sentinel here is 32767, while the two-argument overload uses -1, so a caller
		// must compare against the sentinel of the overload it called.
		return 32767;
	}

	/* Maps a KMIP algorithm plus a qualifying algorithm to an SB certificate algorithm; -1 if unknown */
	public final static int certificateAlgorithmFromKMIP(int kmipCalgID, int kmipQAlgID) {
		// The qualifier values line up with the keys of hashAlgorithmFromKMIP. Example: (4, 5)
		// gives 7, the same result as certificateAlgorithmFromKMIP(4), whose hash from
		// publicAndHashAlgorithmFromKMIP is 28935, equal to hashAlgorithmFromKMIP(5). An unmatched
		// qualifier in this branch returns 0, not -1.
		if (kmipCalgID == 4) {
			if (kmipQAlgID == 1)
				return 1;
			if (kmipQAlgID == 3)
				return 2;
			if (kmipQAlgID == 4)
				return 3;
			if (kmipQAlgID == 5)
				return 7;
			if (kmipQAlgID == 6)
				return 8;
			if (kmipQAlgID == 7)
				return 9;
			if (kmipQAlgID == 8)
				return 10;
			return 0;
		}

		// For 5, qualifiers 4, 5 and 6 select specific results, and any other qualifier returns 4.
		// Example: (5, 6) gives 35.
		if (kmipCalgID == 5) {
			if (kmipQAlgID == 4)
				return 5;
			if (kmipQAlgID == 5)
				return 34;
			if (kmipQAlgID == 6)
				return 35;
			return 4;
		}

		// For 6, an unmatched qualifier, including 4, returns 15, the same value the one-argument
		// form returns for ID 12.
		if (kmipCalgID == 6) {
			if (kmipQAlgID == 5)
				return 17;
			if (kmipQAlgID == 6)
				return 18;
			if (kmipQAlgID == 7)
				return 19;
			if (kmipQAlgID == 8)
				return 20;
			return 15;
		}

		// IDs 13 and 26 ignore the qualifier entirely and always return one fixed value each.
		if (kmipCalgID == 13)
			return 6;

		if (kmipCalgID == 26)
			return 21;

		// Any other first argument, including 14, returns -1 whatever the qualifier.
		return -1;
	}

	/* Maps a KMIP recommended curve to an SB curve identifier; -1 if unknown */
	public final static int ellipticCurveFromKMIP(int kmipECID) {
		// Maps KMIP IDs 1 to 68 to distinct identifiers within 25089 to 25166. kmipEllipticCurve
		// reverses every pair. Identifiers 25134, 25135, 25140, 25141 and 25147 to 25152 have no
		// KMIP entry in either direction.
		if (kmipECID == 1)
			return 25097;
		if (kmipECID == 2)
			return 25108;
		if (kmipECID == 3)
			return 25110;
		if (kmipECID == 4)
			return 25099;
		if (kmipECID == 5)
			return 25113;
		if (kmipECID == 6)
			return 25114;
		if (kmipECID == 7)
			return 25101;
		if (kmipECID == 8)
			return 25116;
		if (kmipECID == 9)
			return 25117;
		if (kmipECID == 10)
			return 25102;
		if (kmipECID == 11)
			return 25118;
		if (kmipECID == 12)
			return 25119;
		if (kmipECID == 13)
			return 25103;
		if (kmipECID == 14)
			return 25120;
		if (kmipECID == 15)
			return 25121;
		if (kmipECID == 16)
			return 25089;
		if (kmipECID == 17)
			return 25090;
		if (kmipECID == 18)
			return 25091;
		if (kmipECID == 19)
			return 25092;
		if (kmipECID == 20)
			return 25093;
		if (kmipECID == 21)
			return 25094;
		if (kmipECID == 22)
			return 25095;
		if (kmipECID == 23)
			return 25096;
		if (kmipECID == 24)
			return 25098;
		if (kmipECID == 25)
			return 25100;
		if (kmipECID == 26)
			return 25104;
		if (kmipECID == 27)
			return 25105;
		if (kmipECID == 28)
			return 25106;
		if (kmipECID == 29)
			return 25107;
		if (kmipECID == 30)
			return 25109;
		if (kmipECID == 31)
			return 25111;
		if (kmipECID == 32)
			return 25112;
		if (kmipECID == 33)
			return 25115;
		if (kmipECID == 34)
			return 25122;
		if (kmipECID == 35)
			return 25123;
		if (kmipECID == 36)
			return 25124;
		if (kmipECID == 37)
			return 25125;
		if (kmipECID == 38)
			return 25126;
		if (kmipECID == 39)
			return 25127;
		if (kmipECID == 40)
			return 25128;
		if (kmipECID == 41)
			return 25129;
		if (kmipECID == 42)
			return 25130;
		if (kmipECID == 43)
			return 25131;
		if (kmipECID == 44)
			return 25132;
		if (kmipECID == 45)
			return 25133;
		if (kmipECID == 46)
			return 25136;
		if (kmipECID == 47)
			return 25137;
		if (kmipECID == 48)
			return 25138;
		if (kmipECID == 49)
			return 25139;
		if (kmipECID == 50)
			return 25142;
		if (kmipECID == 51)
			return 25143;
		if (kmipECID == 52)
			return 25144;
		if (kmipECID == 53)
			return 25145;
		if (kmipECID == 54)
			return 25146;
		if (kmipECID == 55)
			return 25153;
		if (kmipECID == 56)
			return 25154;
		if (kmipECID == 57)
			return 25155;
		if (kmipECID == 58)
			return 25156;
		if (kmipECID == 59)
			return 25157;
		if (kmipECID == 60)
			return 25158;
		if (kmipECID == 61)
			return 25159;
		if (kmipECID == 62)
			return 25160;
		if (kmipECID == 63)
			return 25161;
		if (kmipECID == 64)
			return 25162;
		if (kmipECID == 65)
			return 25163;
		if (kmipECID == 66)
			return 25164;
		if (kmipECID == 67)
			return 25165;
		if (kmipECID == 68)
			return 25166;
		// Zero, negative values and anything above 68 all return -1.
		return -1;
	}

	/* Maps a KMIP hashing algorithm to an SB hash algorithm; 32767 if unknown */
	public final static int hashAlgorithmFromKMIP(int kmipHAlgID) {
		int result;

		// Starts at the 32767 sentinel, which survives for any unmatched ID, for example 10, which
		// the chain skips between 9 and 11.
		result = 32767;
		if (kmipHAlgID == 1)
			result = 28931;
		else if (kmipHAlgID == 2)
			result = 28936;
		else if (kmipHAlgID == 3)
			result = 28930;
		else if (kmipHAlgID == 4)
			result = 28929;
		else if (kmipHAlgID == 5)
			result = 28935;
		else if (kmipHAlgID == 6)
			result = 28932;
		else if (kmipHAlgID == 7)
			result = 28933;
		else if (kmipHAlgID == 8)
			result = 28934;
		else if (kmipHAlgID == 9)
			result = 28937;
		else if (kmipHAlgID == 11)
			result = 28941;
		// kmipHashAlgorithm is the exact inverse over these ten pairs. Example: 5 maps to 28935,
		// and kmipHashAlgorithm(28935) returns 5.
		return result;
	}

	/* Maps a KMIP HMAC algorithm to an SB MAC algorithm; 32767 if unknown */
	public final static int hmacAlgorithmFromKMIP(int kmipMAlgID) {
		// IDs 7 to 12 map to the consecutive run 29441 to 29446, which is what lets
		// kmiphmacAlgorithm invert the mapping with a single subtraction.
		if (kmipMAlgID == 7)
			return 29441;
		if (kmipMAlgID == 8)
			return 29442;
		if (kmipMAlgID == 9)
			return 29443;
		if (kmipMAlgID == 10)
			return 29444;
		if (kmipMAlgID == 11)
			return 29445;
		if (kmipMAlgID == 12)
			return 29446;
		return 32767;
	}

	/* Maps an SB MAC algorithm to a KMIP HMAC algorithm; -1 if unknown */
	public final static int kmiphmacAlgorithm(int sbmacAlgID) {
		// The inverse of hmacAlgorithmFromKMIP: 29441 to 29446 map to 7 to 12.
		if (sbmacAlgID >= 29441 && sbmacAlgID <= 29446)
			return sbmacAlgID - 29434;
		// Reached for anything outside 29441 to 29446. Example of the branch above: 29443 - 29434
		// = 9, and hmacAlgorithmFromKMIP(9) returns 29443.
		return -1;
	}

	/* Maps an SB curve identifier to a KMIP recommended curve; -1 if unknown */
	public final static int kmipEllipticCurve(int sbcurvid) {
		// The cases are ordered by library identifier rather than by KMIP ID. Each pair matches an
		// ellipticCurveFromKMIP entry in reverse, for example 25097 to 1 and 1 to 25097.
		if (sbcurvid == 25089)
			return 16;
		if (sbcurvid == 25090)
			return 17;
		if (sbcurvid == 25091)
			return 18;
		if (sbcurvid == 25092)
			return 19;
		if (sbcurvid == 25093)
			return 20;
		if (sbcurvid == 25094)
			return 21;
		if (sbcurvid == 25095)
			return 22;
		if (sbcurvid == 25096)
			return 23;
		if (sbcurvid == 25097)
			return 1;
		if (sbcurvid == 25098)
			return 24;
		if (sbcurvid == 25099)
			return 4;
		if (sbcurvid == 25100)
			return 25;
		if (sbcurvid == 25101)
			return 7;
		if (sbcurvid == 25102)
			return 10;
		if (sbcurvid == 25103)
			return 13;
		if (sbcurvid == 25104)
			return 26;
		if (sbcurvid == 25105)
			return 27;
		if (sbcurvid == 25106)
			return 28;
		if (sbcurvid == 25107)
			return 29;
		if (sbcurvid == 25108)
			return 2;
		if (sbcurvid == 25109)
			return 30;
		if (sbcurvid == 25110)
			return 3;
		if (sbcurvid == 25111)
			return 31;
		if (sbcurvid == 25112)
			return 32;
		if (sbcurvid == 25113)
			return 5;
		if (sbcurvid == 25114)
			return 6;
		if (sbcurvid == 25115)
			return 33;
		if (sbcurvid == 25116)
			return 8;
		if (sbcurvid == 25117)
			return 9;
		if (sbcurvid == 25118)
			return 11;
		if (sbcurvid == 25119)
			return 12;
		if (sbcurvid == 25120)
			return 14;
		if (sbcurvid == 25121)
			return 15;
		if (sbcurvid == 25122)
			return 34;
		if (sbcurvid == 25123)
			return 35;
		if (sbcurvid == 25124)
			return 36;
		if (sbcurvid == 25125)
			return 37;
		if (sbcurvid == 25126)
			return 38;
		if (sbcurvid == 25127)
			return 39;
		if (sbcurvid == 25128)
			return 40;
		if (sbcurvid == 25129)
			return 41;
		if (sbcurvid == 25130)
			return 42;
		if (sbcurvid == 25131)
			return 43;
		if (sbcurvid == 25132)
			return 44;
		if (sbcurvid == 25133)
			return 45;
		if (sbcurvid == 25136)
			return 46;
		if (sbcurvid == 25137)
			return 47;
		if (sbcurvid == 25138)
			return 48;
		if (sbcurvid == 25139)
			return 49;
		if (sbcurvid == 25142)
			return 50;
		if (sbcurvid == 25143)
			return 51;
		if (sbcurvid == 25144)
			return 52;
		if (sbcurvid == 25145)
			return 53;
		if (sbcurvid == 25146)
			return 54;
		if (sbcurvid == 25153)
			return 55;
		if (sbcurvid == 25154)
			return 56;
		if (sbcurvid == 25155)
			return 57;
		if (sbcurvid == 25156)
			return 58;
		if (sbcurvid == 25157)
			return 59;
		if (sbcurvid == 25158)
			return 60;
		if (sbcurvid == 25159)
			return 61;
		if (sbcurvid == 25160)
			return 62;
		if (sbcurvid == 25161)
			return 63;
		if (sbcurvid == 25162)
			return 64;
		if (sbcurvid == 25163)
			return 65;
		if (sbcurvid == 25164)
			return 66;
		if (sbcurvid == 25165)
			return 67;
		if (sbcurvid == 25166)
			return 68;
		// Identifiers in the gaps listed for ellipticCurveFromKMIP, and anything outside 25089 to
		// 25166, return -1.
		return -1;
	}

	/* Maps an SB hash algorithm to a KMIP hashing algorithm; -1 if unknown */
	public final static int kmipHashAlgorithm(int sbhalgID) {
		// Exact inverse of hashAlgorithmFromKMIP over its ten pairs, so KMIP hash IDs 10 and
		// anything above 11 are never produced.
		if (sbhalgID == 28929)
			return 4;
		if (sbhalgID == 28930)
			return 3;
		if (sbhalgID == 28931)
			return 1;
		if (sbhalgID == 28932)
			return 6;
		if (sbhalgID == 28933)
			return 7;
		if (sbhalgID == 28934)
			return 8;
		if (sbhalgID == 28935)
			return 5;
		if (sbhalgID == 28936)
			return 2;
		if (sbhalgID == 28937)
			return 9;
		if (sbhalgID == 28941)
			return 11;
		return -1;
	}

	/* Maps an SB public key algorithm to a KMIP cryptographic algorithm; -1 if unknown */
	public final static int kmipPublicKeyAlgorithm(int sbpublKeyAlg) {
		// Exact inverse of publicKeyAlgorithmFromKMIP. Of the results, 4, 5, 6, 13 and 26 are
		// first arguments the two-argument certificateAlgorithmFromKMIP recognises, while 14 makes
		// that overload return -1.
		if (sbpublKeyAlg == 29697)
			return 4;
		if (sbpublKeyAlg == 29698)
			return 5;
		if (sbpublKeyAlg == 29701)
			return 26;
		if (sbpublKeyAlg == 29702)
			return 6;
		if (sbpublKeyAlg == 29703)
			return 13;
		if (sbpublKeyAlg == 29705)
			return 14;
		return -1;
	}

	/* Maps an SB signature algorithm to a KMIP one; -1 if unknown */
	public final static int kmipSignatureAlgorithm(int sbsignAlgID) {
		// Reverses the one-argument certificateAlgorithmFromKMIP for all fifteen of its entries.
		// Input 11 additionally yields 8, an ID that the one-argument form maps to 32767.
		if (sbsignAlgID == 1)
			return 1;
		if (sbsignAlgID == 2)
			return 2;
		if (sbsignAlgID == 3)
			return 3;
		if (sbsignAlgID == 5)
			return 9;
		if (sbsignAlgID == 7)
			return 4;
		if (sbsignAlgID == 8)
			return 5;
		if (sbsignAlgID == 9)
			return 6;
		if (sbsignAlgID == 10)
			return 7;
		if (sbsignAlgID == 11)
			return 8;
		if (sbsignAlgID == 15)
			return 12;
		if (sbsignAlgID == 17)
			return 13;
		if (sbsignAlgID == 18)
			return 14;
		if (sbsignAlgID == 19)
			return 15;
		if (sbsignAlgID == 20)
			return 16;
		if (sbsignAlgID == 34)
			return 10;
		if (sbsignAlgID == 35)
			return 11;
		return -1;
	}

	/* Maps an SB symmetric algorithm to a KMIP cryptographic algorithm; -1 if unknown */
	public final static int kmipSymmetricKeyAlgorithm(int sbalgID) {
		// Each match returns the KMIP ID that symmetricKeyAlgorithmFromKMIP maps to this
		// identifier.
		if (sbalgID == 28673)
			return 22;
		if (sbalgID == 28674)
			return 1;
		if (sbalgID == 28675)
			return 2;
		if (sbalgID == 28676)
			return 21;
		// All three AES-length identifiers collapse to KMIP 3. The key length that chose among
		// them is not recoverable from the result.
		if ((sbalgID >= 28677) && (sbalgID <= 28679))
			return 3;
		if (sbalgID == 28688)
			return 16;
		if (sbalgID == 28689)
			return 25;
		if (sbalgID == 28690)
			return 17;
		// Any other identifier returns -1, unlike the forward mapping, which uses 32767 for
		// unknown input.
		return -1;
	}

	/* Maps a KMIP cryptographic algorithm to an SB public key algorithm; 32767 if unknown */
	public final static int publicKeyAlgorithmFromKMIP(int kmipAlgID) {
		int result;

		// The unknown sentinel is 32767, while the inverse kmipPublicKeyAlgorithm uses -1.
		// Example: ID 13 gives 29703, and 29703 maps back to 13.
		result = 32767;
		if (kmipAlgID == 4)
			result = 29697;
		else if (kmipAlgID == 5)
			result = 29698;
		else if (kmipAlgID == 6)
			result = 29702;
		else if (kmipAlgID == 13)
			result = 29703;
		else if (kmipAlgID == 14)
			result = 29705;
		else if (kmipAlgID == 26)
			result = 29701;
		return result;
	}
	
}
