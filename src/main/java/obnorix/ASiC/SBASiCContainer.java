/*
 * Collects static helpers and shared values for the ASiC container code: choosing an XML signature
 * method for a certificate, wrapping bytes in a rewound memory stream, reading ODF manifest
 * attributes, and normalizing part URIs. resolveRelativePartURI joins a relative URI onto a base
 * and always hands the result to normalizePartURI, which percent-encodes, collapses slashes and
 * removes dot segments. comparePartURI then compares such URIs ignoring case. No state is kept
 * between calls; the error codes are offsets from ERROR_FACILITY_ASIC, and the remaining fields
 * are message texts, namespaces, MIME types and entry names.
 */
package obnorix.ASiC;

import obnorix.Base.SBMath;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XMLSecurity.SBXMLSec;

public final class SBASiCContainer {

	/**
	 * Starts from 2 and replaces it with the method SBXMLSec picks from the certificate's public
	 * key algorithm and the digest method mapped from hashAlgorithm. Any Throwable, including the
	 * NullPointerException from a null cert, leaves the 2 in place.
	 */
	final static short chooseSignatureMethod(TElX509Certificate cert, int hashAlgorithm) {
		short result = 2;

		try {
			int algorithm = cert.getPublicKeyAlgorithm();
			result = SBXMLSec.chooseSignatureMethodByCertificateAlgorithm(algorithm, SBXMLSec.hashAlgorithmToDigestMethod(hashAlgorithm), false);
		} catch (Throwable e) {
			// keep the default signature method on failure
		}

		return result;
	}

	/**
	 * A null buffer is written with length 0; resetting the position after writing lets the caller
	 * read from the first byte instead of from the end of the data.
	 */
	final static TElMemoryStream createMemoryStream(byte[] buffer) {
		TElMemoryStream result = new TElMemoryStream();
		result.write(buffer, 0, buffer != null ? buffer.length : 0);
		result.setPosition(0);

		return result;
	}
	/**
	 * The attribute is looked up in the ODF manifest namespace first; when that gives null or an
	 * empty string, the unqualified local name is read instead.
	 */
	final static String getManifestAttribute(TElXMLDOMElement el, String localName) {
		String result = "";
		result = el.getAttributeNS(SBASiCContainer.odfManifestNamespace, localName);
		if ((result == null ? 0 : result.length()) == 0) {
			result = el.getAttribStrings(localName);
		}
		return result;
	}



	/**
	 * Works in three passes: encode the input into part while counting written slashes in pc,
	 * split part into pc + 1 segments, then drop dot segments and join what remains. For example
	 * "a//b/./c/../d" becomes part "a/b/./c/../d" with pc 5, splits into a, b, ., c, .., d, and
	 * rejoins as "/a/b/d".
	 */
	final static String normalizePartURI(String uri) {
		String result = "";
		String part = "";
		String[] parts = new String[0];

		int uriLen = (uri == null) ? 0 : uri.length();
		// i is a 1-based position, so the current character is uri.charAt(i - 1) and the two
		// characters after a '%' are charAt(i) and charAt(i + 1).
		int i = 1, pc = 0;
		try {
			// escape reserved characters, decode escaped unreserved ones and collapse repeated slashes
			while (i <= uriLen) {
				switch (uri.charAt(i - 1)) {
				// Square brackets are always replaced by '%' followed by two hex digits of their
				// character code.
				case '[':
				case ']':
				{ part = part + "%" + SBUtils.intToHex(uri.charAt(i - 1), 2); } break;
				case '%': {
						// The bound check keeps both hex digits inside uri. An unreserved decoded
						// character is kept plain, so "%41" becomes "A". An escaped slash or
						// backslash acts as a separator, and any other escape is copied unchanged.
						if ((i + 2) <= uriLen && SBASiCContainer.is_hexchar(uri.charAt(i)) && SBASiCContainer.is_hexchar(uri.charAt(i + 1))) {
							char chr = (char) ((SBMath.hexToDecDigit(uri.charAt(i)) << 4) + SBMath.hexToDecDigit(uri.charAt(i + 1)));
							if (SBASiCContainer.is_unreserved(chr)) {
								part = part + String.valueOf(chr);
							}
							else if (chr == '/' || chr == '\\') {
								if ((part == null ? 0 : part.length()) == 0 || part.charAt((part == null ? 0 : part.length()) - 1) != '/') {
									part = part + "/";
									pc = pc + 1;
								}
							}
							else {
								part = part + String.valueOf(uri.charAt(i - 1)) + String.valueOf(uri.charAt(i)) + String.valueOf(uri.charAt(i + 1));
							}
							// Skips the two hex digits; the increment at the loop end then moves
							// past them.
							i = i + 2;
						}
						else {
							// A '%' not followed by two hex digits is written as "%25", and the
							// characters after it are processed normally.
							part = part + "%25";
						}
					} break;
				case '/':
				case '\\': {
						// Backslashes count as slashes, and a slash is written only when part does
						// not already end with one, so "a//b" becomes "a/b"; pc grows only for
						// slashes actually written.
						if ((part == null ? 0 : part.length()) == 0 || part.charAt((part == null ? 0 : part.length()) - 1) != '/') {
							part = part + "/";
							pc = pc + 1;
						}
					} break;
				default:
					{
						// Any other character outside the unreserved set, such as a space, is
						// written as an escape.
						if (!SBASiCContainer.is_unreserved(uri.charAt(i - 1))) {
							part = part + "%" + SBUtils.intToHex(uri.charAt(i - 1), 2);
						}
						else {
							part = part + String.valueOf(uri.charAt(i - 1));
						}
					} break;
				}

				i = i + 1;
			}

			// split the collected path into segments
			parts = new String[pc + 1];
			// Only the two slash branches add '/' to part, so pc slashes give exactly pc + 1
			// segments and the array is never overrun. pc now indexes the segment being filled,
			// and l is the 1-based start of the current segment.
			pc = 0;
			int l = 1;
			i = 1;
			while (i <= (part == null ? 0 : part.length())) {
				if (part.charAt(i - 1) == '/') {
					parts[pc] = SBStrUtils.stringSubstring(part, l, i - l);
					pc = pc + 1;
					l = i + 1;
				}
				i = i + 1;
			}
			// The text after the last slash becomes the final segment.
			parts[pc] = SBStrUtils.stringSubstring(part, l);

			// dot-only segments are removed ("..") also clears the nearest preceding segment),
			// other segments just lose their trailing dot
			for (i = 0; i < parts.length; i++) {
				// Only segments ending in '.' are changed.
				if ((parts[i] == null ? 0 : parts[i].length()) > 0 && parts[i].charAt(parts[i].length() - 1) == '.') {
					part = parts[i];
					boolean onlyDots = true;
					for (int n = 0; n < part.length(); n++) {
						if (part.charAt(n) != '.') {
							onlyDots = false;
							break;
						}
					}
					if (onlyDots) {
						// For ".." the nearest earlier non-empty segment is also cleared. The
						// search stops at index 0, so "/a/../.." clears "a" once and then only the
						// empty first segment, normalizing to "/".
						if (part.length() == 2 && i > 0) {
							int n = i - 1;
							while (n > 0 && (parts[n] == null ? 0 : parts[n].length()) == 0) {
								n = n - 1;
							}
							parts[n] = "";
						}
						// Every all-dot segment, including "...", is itself dropped; only a
						// two-dot segment also removes an earlier one.
						parts[i] = "";
					}
					else {
						// A segment such as "file." loses the character at 1-based position
						// part.length(), its final dot, becoming "file".
						parts[i] = SBStrUtils.stringRemove(parts[i], part.length(), 1);
					}
				}
			}

			// Empty segments, whether from a leading slash or cleared above, are skipped, and each
			// kept segment gets one leading '/'.
			for (i = 0; i < parts.length; i++) {
				if ((parts[i] == null ? 0 : parts[i].length()) > 0) {
					result = result + "/" + parts[i];
				}
			}
			// A path with no remaining segments normalizes to the root "/".
			if ((result == null ? 0 : result.length()) == 0) result = "/";
		} finally {
			SBUtils.releaseArray(new String[][] { parts });
			SBUtils.releaseString(new String[] { part });
		}

		return result;

	}

	/**
	 * uri is joined onto baseURI only when both are non-empty and uri does not start with '/';
	 * otherwise uri is normalized alone, so an absolute uri ignores the base. For example, base
	 * "/META-INF" and "../doc.xml" give "/META-INF/../doc.xml", which normalizes to "/doc.xml".
	 */
	final static String resolveRelativePartURI(String baseURI, String uri) {
		String result = "";
		if (uri != null && uri.length() > 0 && baseURI != null && baseURI.length() > 0 && uri.charAt(0) != '/') {

			// a relative URI is appended to the base URI:
			// (1) a base URI (/b/c) and relative URI (a) results in /b/c/a
			if (baseURI.charAt((baseURI == null ? 0 : baseURI.length()) - 1) != '/') {
				uri = baseURI + "/" + uri;
			}

			// (2) a base URI (/b/c/) and relative URI (a) results in /b/c/a
			else {
				uri = baseURI + uri;
			}

		}
		result = normalizePartURI(uri);
		return result;
	}

	/**
	 * Case is ignored, so "/A.xml" and "/a.xml" compare as 0; a null s1 throws
	 * NullPointerException.
	 */
	final static int comparePartURI(String s1, String s2) {
		return s1.compareToIgnoreCase(s2);
	}

	private static void SBASICCONTAINER_$$_finalize_implicit() {
	}

	/**
	 * Accepts exactly the digits 0-9, A-F and a-f that normalizePartURI passes to
	 * SBMath.hexToDecDigit.
	 */
	final static boolean is_hexchar(char chr) 
	{
		  return (chr >= '0' && chr <= '9') || (chr >= 'A' && chr <= 'F') || (chr >= 'a' && chr <= 'f');
	}
	final static boolean is_unreserved(char chr) 
	{
		// Letters, digits, '-', '.', '_' and '~' are the characters normalizePartURI leaves
		// unescaped.
		return (chr == '-') || (chr == '.') || (chr >= '0' && chr <= '9') || (chr >= 'A' && chr <= 'Z') || (chr >= 'a' && chr <= 'z') || (chr == '_') || (chr == '~');
	}

	public static int aoUseP7MExtensionForExtendedCAdES = 1;




	public static int aoEncodeIRI = 2;

	/**
	 * SB_ASIC_ERROR_BASE equals this facility value, and the four specific codes are base + 1 to
	 * base + 4, e.g. SB_ASIC_ERROR_INDEX_OUT_OF_BOUNDS is 737284.
	 */
	public final static int ERROR_FACILITY_ASIC = 737280;

	public static final int SB_ASIC_ERROR_BASE = (ERROR_FACILITY_ASIC);
	public static final int SB_ASIC_ERROR_INVALID_XML_ELEMENT = (SB_ASIC_ERROR_BASE + 1);
	public static final int SB_ASIC_ERROR_NO_XML_ELEMENT_PARAMETER = (SB_ASIC_ERROR_BASE + 2);
	public static final int SB_ASIC_ERROR_NO_XML_DOCUMENT_PARAMETER = (SB_ASIC_ERROR_BASE + 3);
	public static final int SB_ASIC_ERROR_INDEX_OUT_OF_BOUNDS = (SB_ASIC_ERROR_BASE + 4);

	static final String SASiCNoXMLElementAvailable = "No XML element available";
	static final String SASiCNoXMLDocumentAvailable = "No XML document available";
	static final String SASiCInvalidXMLElement = "Invalid XML element";
	/**
	 * Contains a %d placeholder, so it must be formatted with an integer argument.
	 */
	static final String SASiCIndexOutOfBounds = "Index out of bounds (%d)";

	/**
	 * getManifestAttribute tries this namespace before falling back to unqualified attributes.
	 */
	public static final String odfManifestNamespace = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0";
	public static final String odfManifestPrefix = "manifest";

	/**
	 * Unlike the constants around them, these container names and MIME types are not final, so
	 * their values can be reassigned at run time.
	 */
	public static String ASiCEContainerExtensionShort = "sce";
	public static String ASiCEContainerExtension = "asice";
	public static String ASiCSContainerExtensionShort = "scs";
	public static String ASiCSContainerExtension = "asics";
	public static String ASiCEMimeType = "application/vnd.etsi.asic-e+zip";
	public static String ASiCSMimeType = "application/vnd.etsi.asic-s+zip";
	public static String ASiCMETAINF = "META-INF";
	public static String ASiCMimeTypeEntry = "mimetype";

	// ASiC mime types and default extensions.
	// Container Signature CAdES mime types
	public static final String ASiCPKCS7SignatureMimeType = "application/x-pkcs7-signature";
	public static final String ASiCPKCS7SignatureOtherMimeType = "application/pkcs7-signature";
	public static final String ASiCTimestampTokenMimeType = "application/vnd.etsi.timestamp-token";
	public static final String ASiCSCAdESSignature = "signature.p7s";
	public static final String ASiCSTimestampName = "timestamp.tst";

	// Container Signature XAdES mime types
	public static final String ASiCSignaturesNamespace = "http://uri.etsi.org/02918/v1.2.1#";
	public static final String ASiCXMLDSigNamespace = "http://www.w3.org/2000/09/xmldsig#";
	public static final String ASiCXAdESSignatureMimeType = "text/xml";
	public static final String ASiCSXAdESSignature = "signatures.xml";

	/**
	 * These message texts are package-private and visible only inside obnorix.ASiC.
	 */
	static final String SInvalidMETAINFDirectory = "Invalid META-INF directory (or not a directory)";
	static final String SOperationApplicableOnlyToASiCE = "Operation is applicable only to ASiC-E signature form";
	static final String SOperationApplicableOnlyToASiCS = "Operation is applicable only to ASiC-S signature form";
	static final String SUnknownMimeType = "Unknown MIME type";
	static final String SASiCSCanBeUsedOnlyWithSingleDocument = "ASiC-S can be used only with single document in archive";
	static final String SInvalidManifestSignatureReference = "Invalid signature reference in manifest";
	static final String SManifestWithoutSignatureIsNotAllowed = "Manifest without signature reference is not allowed";
	static final String SNotImplemented = "Requested functionality is not implemented";
	static final String STooManySignatureReferencesInManifest = "Too many signature references in manifest";
	static final String SInvalidDataObjectReference = "Invalid data object reference";
	static final String SInvalidSignatureTypeInManifest = "Invalid signature type referenced in manifest";
	static final String SInvalidParameter = "Invalid parameter";
	static final String SInvalidSignatureRootElement = "Invalid signature root element";
	static final String SInvalidManifestRootElement = "Invalid ASiC manifest root element";
	static final String SInvalidXAdESSignatureMethod = "Invalid XAdES signature method";
	static final String SNoSignerForCAdESSignatureSpecified = "No signers for CAdES signature specified";
	static final String SASiCOnlyOneTimestampAllowed = "Only one timestamp is allowed in ASiC";
	static final String SCannotSignASICEWithoutManifest = "Cannot calculate ASiC-E signature or timestamp without manifest";
	static final String SNoTimestampClient = "Cannot calculate timestamp : no timestamp client";
	static final String SSigningFailedHashNotCalculated = "Signing failed : hash is not calculated";
	static final String STimestampingFailed = "Timestamping failed";
	static final String SUnknownSignatureMimeType = "Unknown signature mime type in manifest";
	static final String SNoSignatureEntriesForXAdESSignatureSpecified = "No signature entries for XAdES signature specified";
	static final String SASiCSOnlyOneCAdESSignatureAllowed = "Only one CAdES signature is allowed in ASiC-S";
	static final String SASiCSOnlyOneXAdESSignatureAllowed = "Only one XAdES signature is allowed in ASiC-S";
	static final String SASiCSCAdESSignatureEntryAlreadyExists = "Archive already contains entry with ASiC-S CAdES signature path";
	static final String SASiCSXAdESSignatureEntryAlreadyExists = "Archive already contains entry with ASiC-S XAdES signature path";
	static final String SASiCTimestampEntryAlreadyExists = "Archive already contains entry with ASiC-S timestamp path";


}
