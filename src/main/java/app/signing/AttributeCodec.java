package app.signing;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCertificateExtensions;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.MIME.SBMIME;
import obnorix.MIME.TElHeaderEncoding;
import obnorix.MIME.TElMIMEMessagePriority;
import obnorix.Mail.SBIMAPClient;
import obnorix.PKI.TSBAuthenticodeStatementType;
import obnorix.PKI.TSBAuthenticodeTimestampType;
import obnorix.PKI.TSBAuthenticodeValidity;

/**
 * Shared helpers of the engines: error code and message of a failure, flag bits, indexed property
 * keys ("[2].Width"), the copying of CMS attributes to and from name/blob lists, message
 * priorities, MIME dates, Authenticode codes and the provider setup run at construction.
 */
public class AttributeCodec {

	/**
	 * The code an XmlSecurityException carries; 700 for any other failure.
	 */
	public static int errorCodeOf(Exception e) {
		return XmlSecurityException.codeOf(e);
	}

	/**
	 * The cause's message (a foreign failure reads "System error: ..."), after the given message
	 * when there is one. The code is the one the wrapping exception will carry and is not repeated
	 * in the text.
	 */
	public static String formatMessage(int code, String message, Exception cause) {
		// A foreign cause reads "System error: " plus its message. For example, message "Open
		// failed" and cause text "x" give "Open failed: System error: x".
		String causeText;
		if (cause instanceof XmlSecurityException)
			causeText = cause.getMessage();
		else {
			// A null cause or a cause with no message leaves only the "System error: " prefix.
			String msg = (cause != null) ? XmlSecurityException.messageOf(cause) : null;
			causeText = (msg == null) ? "System error: " : ("System error: " + msg);
		}
		if (CoreUtils.isNullOrEmpty(message))
			return causeText;
		if (CoreUtils.isNullOrEmpty(causeText))
			return message;
		return message + ": " + causeText;
	}

	/**
	 * True when every bit of flag is set in flags.
	 */
	public static boolean hasFlag(int flag, int flags) {
		// A flag of 0 is always reported as set. hasFlag(6, 7) is true, and hasFlag(6, 4) is false
		// because bit 2 is missing.
		return (flags & flag) == flag;
	}

	/**
	 * Marks the extension with the given bit as included in (or left out of) the certificate.
	 */
	public static void setIncluded(TElCertificateExtensions extensions, int flag, boolean included) {
		// Only the given bits change; every other included bit keeps its state.
		if (included)
			extensions.setIncluded(extensions.getIncluded() | flag);
		else
			extensions.setIncluded(extensions.getIncluded() & ~flag);
	}

	/**
	 * Splits "[index].Property" (or "Name[index]", whatever stands before the bracket is skipped)
	 * into the index, which must lie below count, and the property name.
	 */
	public static void decode(String key, int count, TSBInteger index, TSBString propertyName) {
		// The first '[' and the first ']' after it delimit the index. Text before '[' is ignored.
		int open = (key != null) ? key.indexOf('[') : -1;
		int close = (open >= 0) ? key.indexOf(']', open) : -1;
		// close < open + 2 rejects a missing ']' as well as empty brackets such as "[]".
		if (open < 0 || close < open + 2)
			CoreUtils.throwIntError(1048580, "Invalid value");
		// The index text is trimmed, so "[ 3 ]" is accepted as 3.
		int i = CoreUtils.parseInt(CoreUtils.trimString(key.substring(open + 1, close)));
		if (i < 0 || i >= count)
			CoreUtils.throwIndexError(i, "");
		// "[2].Width" gives index 2 and "Width". "Items[0]" gives index 0 and "". Only one leading
		// dot is removed.
		String rest = key.substring(close + 1);
		if (rest.startsWith("."))
			rest = rest.substring(1);
		// The out parameters are written only after both checks pass, so a rejected key leaves
		// them unchanged.
		index.value = i;
		propertyName.value = rest;
	}

	public static void parseCustomTextKey(String key, int count, TSBInteger index, TSBString propertyName) {
		decode(key, count, index, propertyName);
	}

	/**
	 * Case-insensitive membership of item in names.
	 */
	public static boolean contains(String[] names, String item) {
		if (names == null)
			return false;
		for (String name : names)
			if (CoreUtils.equalsIgnoreCaseNullable(name, item))
				return true;
		return false;
	}

	/**
	 * Replaces the attributes with one attribute per list entry: the name as OID, the blob as its
	 * only value.
	 */
	public static void copyAttributes(SshKeyBlobList source, TElPKCS7Attributes attributes) {
		// The list is cleared before the null check, so a null source leaves the attributes empty
		// rather than unchanged.
		attributes.clear();
		if (source == null)
			return;
		int count = source.count();
		// The count is set first so that every index used below already exists.
		attributes.setCount(count);
		for (int index = 0; index < count; index++) {
			attributes.setAttribute(index, SBStrUtils.strToOID(source.getKeyAt(index).getName()));
			attributes.getValue(index).add(source.getKeyAt(index).getKeyBlob());
		}
	}

	/**
	 * Replaces the list with one entry per attribute: its OID as the name, its first value as the
	 * blob.
	 */
	public static void copyAttributes(TElPKCS7Attributes attributes, SshKeyBlobList target) {
		copyTo(attributes, target);
	}

	public static void copyTo(TElPKCS7Attributes attributes, SshKeyBlobList target) {
		// As in the reverse copy, the target is emptied even when the attributes are null.
		target.clear();
		if (attributes == null)
			return;
		int count = attributes.getCount();
		for (int index = 0; index < count; index++) {
			SshKeyBlob entry = new SshKeyBlob();
			entry.setName(SBStrUtils.oidToStr(attributes.getAttribute(index)));
			// Only the first value of each attribute is kept; further values are dropped.
			entry.setKeyBlob(attributes.getValue(index).getItem(0));
			target.addAndIndex(entry);
		}
	}

	/**
	 * A message priority as the mail engines number it: 0 lowest to 4 highest.
	 */
	public static int mapPriority(TElMIMEMessagePriority priority) {
		// Null maps to 2, the middle of the 0 to 4 range. The enum's ordinal order must match that
		// range.
		return (priority != null) ? priority.fpcOrdinal() : 2;
	}

	/**
	 * An RFC 822 date from a MIME header parameter; an empty value gives null.
	 */
	public static Date parseDate(String value) {
		// Non-empty text goes to the RFC 822 parser unchanged, so its handling of malformed dates
		// applies.
		if (CoreUtils.isNullOrEmpty(value))
			return null;
		return SBDateUtils.rfc822TimeToDateTime(value);
	}

	/**
	 * Names of the ASN.1 universal tags 0 to 49, indexed by tag number; an empty entry has no
	 * name.
	 */
	public static final String[] knownNames = {
		"", "BOOLEAN", "INTEGER", "BIT STRING", "OCTET STRING",
		"NULL", "OBJECT IDENTIFIER", "ObjectDescriptor", "EXTERNAL", "REAL",
		"ENUMERATED", "EMBEDDED PDV", "UTF8String", "RELATIVE-OID", "TIME",
		"", "SEQUENCE", "SET", "NumericString", "PrintableString",
		"TeletexString", "VideotexString", "IA5String", "UTCTime", "GeneralizedTime",
		"GraphicString", "VisibleString", "GeneralString", "UniversalString", "CHARACTER STRING",
		"BMPString", "DATE", "TIME-OF-DAY", "DATE-TIME", "DURATION",
		"OID-IRI", "RELATIVE-OID-IRI", "", "", "",
		"", "", "", "", "",
		"", "", "", "", ""
	};

	/**
	 * A header field the mail reader keeps in the message's own fields (the message-scope fields,
	 * the Content-* fields of the MIME structure and the comment, keyword, priority and receipt
	 * fields), so it is not repeated in the list of other header fields.
	 */
	public static boolean isIgnoredHeader(String name) {
		// Every comparison passes true for case-insensitive matching, so "content-type" and
		// "X-PRIORITY" are filtered too.
		return SBMIME.isMessageScopeField(name) || SBStrUtils.stringStartsWith(name, "Content-", true)
				|| SBStrUtils.stringEquals(name, "Comments", true) || SBStrUtils.stringEquals(name, "Keywords", true)
				|| SBStrUtils.stringEquals(name, "X-Priority", true) || SBStrUtils.stringEquals(name, "Return-Receipt-To", true);
	}

	/**
	 * The provider setup each engine runs when it is made; it registers the factories once per
	 * process, so repeating it is harmless.
	 */
	public static void init() {
		Registry.getInstance().initialize();
	}

	/**
	 * initialize, ensureInitialized, reset and newInstance all run the same setup. newInstance
	 * creates and returns nothing.
	 */
	public static void initialize() {
		init();
	}

	public static void ensureInitialized() {
		init();
	}

	public static void reset() {
		init();
	}

	public static void newInstance() {
		init();
	}

	public static void parseIndexedKey(String key, int count, TSBInteger index, TSBString propertyName) {
		decode(key, count, index, propertyName);
	}

	public static void fillAttributes(SshKeyBlobList source, TElPKCS7Attributes attributes) {
		copyAttributes(source, attributes);
	}

	public static TElMIMEMessagePriority priorityCode(int priority) {
		// This is the inverse of mapPriority. The number is taken as the enum ordinal.
		return TElMIMEMessagePriority.fpcValueOf(priority);
	}

	// Authenticode values travel as their ordinals; the timestamp type's codes (actLegacy 1,
	// actTrusted 2) sit one above its ordinals, 0 being actUnknown.

	public static int validityToInt(TSBAuthenticodeValidity validity) {
		return validity.fpcOrdinal();
	}

	public static int fromValidity(TSBAuthenticodeValidity validity) {
		return validity.fpcOrdinal();
	}

	public static int statementTypeToInt(TSBAuthenticodeStatementType statementType) {
		return statementType.fpcOrdinal();
	}

	public static TSBAuthenticodeStatementType encodeStatementType(int statementType) {
		return TSBAuthenticodeStatementType.fpcValueOf(statementType);
	}

	public static int fromTimestampType(TSBAuthenticodeTimestampType timestampType) {
		return timestampType.fpcOrdinal() + 1;
	}

	public static TSBAuthenticodeTimestampType encodeTimestampType(int timestampType) {
		// Code 1 (actLegacy) gives ordinal 0 and code 2 gives ordinal 1, mirroring
		// fromTimestampType.
		return TSBAuthenticodeTimestampType.fpcValueOf(timestampType - 1);
	}

	/**
	 * An attribute name (an OID in dotted form) and value (hex) as the CMS attribute list takes them.
	 */
	public static byte[] encodeName(String name) {
		return SBStrUtils.strToOID(name);
	}

	public static byte[] encodeValue(String value) {
		// The hex text is decoded by CoreUtils.hexToBytes, so its rules for odd or invalid text
		// apply.
		return CoreUtils.hexToBytes(value);
	}

	/**
	 * The mail writer's encoding choice (0 auto, 1 8bit, 2 base64, 3 quoted-printable) as the
	 * header encoding of the message.
	 */
	public static TElHeaderEncoding headerEncodingCode(int encoding) {
		// This relies on the enum's ordinals following the same 0 to 3 order as the mail writer's
		// choice.
		return TElHeaderEncoding.fpcValueOf(encoding);
	}

	/**
	 * The same choice as a MIME transfer encoding name; auto gives "", which leaves the choice to
	 * the message.
	 */
	public static String encodingCode(int encoding) {
		// Codes outside 1 to 3, including negative ones, fall to "", the same as auto.
		switch (encoding) {
			case 1:
				return "8bit";
			case 2:
				return "base64";
			case 3:
				return "quoted-printable";
			default:
				return "";
		}
	}

	/**
	 * The component's message flag bits (Answered 1, Deleted 2, Draft 4, Flagged 8, Recent 16,
	 * Seen 32) as the IMAP client's flag bits (SBIMAPClient.imap*Flag).
	 */
	public static int toImapFlags(int flags) {
		// Bits from 64 upward have no mapping and are dropped. For example, 33 gives the Answered
		// and Seen IMAP bits.
		int result = 0;
		if ((flags & 1) != 0) result |= SBIMAPClient.imapAnsweredFlag;
		if ((flags & 2) != 0) result |= SBIMAPClient.imapDeletedFlag;
		if ((flags & 4) != 0) result |= SBIMAPClient.imapDraftFlag;
		if ((flags & 8) != 0) result |= SBIMAPClient.imapFlaggedFlag;
		if ((flags & 16) != 0) result |= SBIMAPClient.imapRecentFlag;
		if ((flags & 32) != 0) result |= SBIMAPClient.imapSeenFlag;
		return result;
	}

	/**
	 * The reverse of toImapFlags; imapSpecialFlag has no component bit and is dropped.
	 */
	public static int fromImapFlags(short flags) {
		// Every mapped bit is tested on its own, so any combination of IMAP bits converts back bit
		// for bit.
		int result = 0;
		if ((flags & SBIMAPClient.imapAnsweredFlag) != 0) result |= 1;
		if ((flags & SBIMAPClient.imapDeletedFlag) != 0) result |= 2;
		if ((flags & SBIMAPClient.imapDraftFlag) != 0) result |= 4;
		if ((flags & SBIMAPClient.imapFlaggedFlag) != 0) result |= 8;
		if ((flags & SBIMAPClient.imapRecentFlag) != 0) result |= 16;
		if ((flags & SBIMAPClient.imapSeenFlag) != 0) result |= 32;
		return result;
	}

	/**
	 * A mail address without the angle brackets that may enclose it ("<a@b.c>" gives "a@b.c").
	 */
	public static String normalizeAddress(String address) {
		// The length check makes "<>" give "" while "<" alone and null are returned unchanged.
		if (address != null && address.length() >= 2 && address.charAt(0) == '<' && address.charAt(address.length() - 1) == '>')
			return address.substring(1, address.length() - 1);
		return address;
	}

	/**
	 * A display name without the double quotes that may enclose it.
	 */
	public static String normalizeName(String name) {
		// The same rule as normalizeAddress applies: a single '"' or null is returned unchanged.
		if (name != null && name.length() >= 2 && name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"')
			return name.substring(1, name.length() - 1);
		return name;
	}

	/**
	 * An IMAP SEARCH key list: the criteria, then a key for each component flag bit set in
	 * withFlags (ANSWERED, DELETED, DRAFT, FLAGGED, RECENT, SEEN) and its negation for each bit
	 * set in withoutFlags (RFC 3501); "ALL" when nothing is given.
	 */
	public static String buildSearchCriteria(String criteria, int withFlags, int withoutFlags) {
		// Index i of each array belongs to component bit 1 << i. RFC 3501 has no UNRECENT, so OLD
		// stands in for the negation of RECENT.
		final String[] setKeys = {"ANSWERED", "DELETED", "DRAFT", "FLAGGED", "RECENT", "SEEN"};
		final String[] unsetKeys = {"UNANSWERED", "UNDELETED", "UNDRAFT", "UNFLAGGED", "OLD", "UNSEEN"};
		// The criteria are trimmed, so whitespace-only criteria count as none.
		StringBuilder sb = new StringBuilder(criteria == null ? "" : SBStrUtils.stringTrim(criteria));
		for (int i = 0; i < setKeys.length; i++) {
			// A space goes in only when text already exists. For a bit set in both masks, the
			// positive key comes first.
			if ((withFlags & (1 << i)) != 0) sb.append(sb.length() == 0 ? "" : " ").append(setKeys[i]);
			if ((withoutFlags & (1 << i)) != 0) sb.append(sb.length() == 0 ? "" : " ").append(unsetKeys[i]);
		}
		// Empty criteria with withFlags 32 and withoutFlags 8 give "UNFLAGGED SEEN", because keys
		// follow bit order.
		return sb.length() == 0 ? "ALL" : sb.toString();
	}
}
