/*
 * Encodes LDAP search filter strings as BER tag trees and reads framing fields from the start of a
 * received LDAP message. It also holds the tag bytes, error texts and result codes that go with
 * this work. putFilterList walks the parenthesized groups, using findRightParen to cut each one
 * out. It sends a single comparison to putSimpleFilter, or recurses into itself under a new NOT,
 * AND or OR node. putSimpleFilter passes wildcard values to putSubstringFilter, which relies on
 * splitValue, and each of these appends children to the tag held in tag[0]. getMessageLenSize,
 * getMessageLen and getMessageType parse the outer SEQUENCE header and the messageID to find the
 * message length and the operation tag.
 */
package obnorix.LDAP;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElStringList;

/**
 * Every member is static, and the class holds no state.
 */
public final class SBLDAPSCore {
	/**
	 * Context-specific tags for the choices of an LDAP Filter. Values from 0xa0 carry the
	 * constructed bit and wrap child elements, while 0x87 (present) is primitive and holds only
	 * the attribute name as its content.
	 */
	public static final byte LDAP_FILTER_AND = (byte) 0xa0;
	public static final byte LDAP_FILTER_APPROX = (byte) 0xa8;
	public static final byte LDAP_FILTER_EQUALITY = (byte) 0xa3;
	public static final byte LDAP_FILTER_EXT = (byte) 0xa9;
	/**
	 * Context tags for the fields inside an extensible-match filter.
	 */
	public static final byte LDAP_FILTER_EXT_DNATTRS = (byte) 0x84;
	public static final byte LDAP_FILTER_EXT_OID = (byte) 0x81;
	public static final byte LDAP_FILTER_EXT_TYPE = (byte) 0x82;
	public static final byte LDAP_FILTER_EXT_VALUE = (byte) 0x83;
	public static final byte LDAP_FILTER_GE = (byte) 0xa5;
	public static final byte LDAP_FILTER_LE = (byte) 0xa6;
	public static final byte LDAP_FILTER_NOT = (byte) 0xa2;
	public static final byte LDAP_FILTER_OR = (byte) 0xa1;
	public static final byte LDAP_FILTER_PRESENT = (byte) 0x87;
	public static final byte LDAP_FILTER_SUBSTRINGS = (byte) 0xa4;
	/**
	 * Item tags inside a substrings filter's SEQUENCE: initial for text before the first star, any
	 * for text between stars, final for text after the last star.
	 */
	public static final byte LDAP_SUBSTRING_ANY = (byte) 0x81;
	public static final byte LDAP_SUBSTRING_INITIAL = (byte) 0x80;
	public static final byte LDAP_SUBSTRING_FINAL = (byte) 0x82;
	/**
	 * Application-class tags of LDAP protocolOps, matched against the byte getMessageType returns.
	 * Most are constructed (0x6x, 0x7x), while delete, unbind and abandon are primitive (0x4a,
	 * 0x42, 0x50).
	 */
	public static final byte SB_LDAP_REQ_ADD = (byte) 0x68;
	public static final byte SB_LDAP_REQ_BIND = (byte) 0x60;
	public static final byte SB_LDAP_REQ_COMPARE = (byte) 0x6e;
	public static final byte SB_LDAP_REQ_DELETE = (byte) 0x4a;
	public static final byte SB_LDAP_REQ_MODIFY = (byte) 0x66;
	/**
	 * Modify DN, rename and modify RDN are three names for one tag, so a switch over these
	 * constants can list only one of them.
	 */
	public static final byte SB_LDAP_REQ_MODDN = (byte) 0x6c;
	public static final byte SB_LDAP_REQ_RENAME = (byte) 0x6c;
	public static final byte SB_LDAP_REQ_MODRDN = (byte) 0x6c;
	public static final byte SB_LDAP_REQ_EXTENDED = (byte) 0x77;
	public static final byte SB_LDAP_REQ_UNBIND = (byte) 0x42;
	public static final byte SB_LDAP_REQ_SEARCH = (byte) 0x63;
	public static final byte SB_LDAP_REQ_ABANDON = (byte) 0x50;
	/**
	 * For bind, add, compare, modify, modify DN and extended, the response tag is the request tag
	 * plus one. Delete's response is 0x6b, which is constructed although its request is primitive.
	 */
	public static final byte SB_LDAP_RES_ADD = (byte) 0x69;
	public static final byte SB_LDAP_RES_BIND = (byte) 0x61;
	public static final byte SB_LDAP_RES_COMPARE = (byte) 0x6f;
	public static final byte SB_LDAP_RES_DELETE = (byte) 0x6b;
	public static final byte SB_LDAP_RES_INTERMEDIATE = (byte) 0x79;
	public static final byte SB_LDAP_RES_MODIFY = (byte) 0x67;
	public static final byte SB_LDAP_RES_MODDN = (byte) 0x6d;
	public static final byte SB_LDAP_RES_RENAME = (byte) 0x6d;
	public static final byte SB_LDAP_RES_MODRDN = (byte) 0x6d;
	public static final byte SB_LDAP_RES_EXTENDED = (byte) 0x78;
	public static final byte SB_LDAP_RES_SEARCH_ENTRY = (byte) 0x64;
	public static final byte SB_LDAP_RES_SEARCH_REFERENCE = (byte) 0x73;
	public static final byte SB_LDAP_RES_SEARCH_RESULT = (byte) 0x65;
	public static final byte SB_LDAP_UNKNOWN = (byte) 0xff;
	public static final String SInvalidFilterString = "Invalid filter string";
	public static final String SInvalidFilterSequence = "Invalid filters sequence";
	public static final String SWrongParameter = "Invalid function parameter";
	public static final String SInternalError = "Internal error: %s";
	public static final String SCustomFilter = "---";
	public static final String SSASLError = "SASL error";
	public static final String SInvalidLdapUrl = "Invalid LDAP URL %s";
	public static final String SBindError = "Bind operation failed";
	public static final byte SB_LDAP_VERSION = 3;
	
	public static final String SServerError = "Server returned error %d";
	public static final String SWrongMessageError = "Wrong message content";
	public static final String SWrongResponse = "Wrong server response message";
	
	/**
	 * Codes naming the operation during which an error arose; there is no code 7.
	 */
	public static final byte SB_LDAP_SOURCE_BIND = (byte)1;
	public static final byte SB_LDAP_SOURCE_SEARCH = (byte)2;
	public static final byte SB_LDAP_SOURCE_SEARCH_FILTER = (byte)3;
	public static final byte SB_LDAP_SOURCE_FILTER_SEQUENCE = (byte)4;
	public static final byte SB_LDAP_SOURCE_GET_RESPONSE = (byte)5;
	public static final byte SB_LDAP_SOURCE_SASL = (byte)6;
	public static final byte SB_LDAP_SOURCE_DELETE = (byte)8;
	public static final byte SB_LDAP_SOURCE_ADD = (byte)9;
	public static final byte SB_LDAP_SOURCE_MODIFY = (byte)10;
	
	/**
	 * Client-side error codes, such as the one given to EElLDAPSClientError below. They are
	 * numbered from 81, just above the highest server result code here, which is 80.
	 */
	public static final byte SB_LDAP_ERROR_INTERNAL = (byte)81;
	public static final byte SB_LDAP_ERROR_WRONG_MESSAGE = (byte)82;
	public static final byte SB_LDAP_ERROR_WRONG_RESPONSE = (byte)83;
	public static final byte SB_LDAP_ERROR_WRONG_LDAP_URL = (byte)84;
	public static final byte SB_LDAP_ERROR_SERVER_ERROR = (byte)85;
	public static final byte SB_LDAP_ERROR_AUTH_ERROR = (byte)86;
	/**
	 * LDAP resultCode values a server sends in its responses. Gaps such as 9, 15 and 22 to 31 have
	 * no constant here.
	 */
	public static final byte SB_LDAP_RESULT_SUCCESS = (byte)0x00;
	public static final byte SB_LDAP_RESULT_OPERATIONS_ERROR = (byte)0x01;
	public static final byte SB_LDAP_RESULT_PROTOCOL_ERROR = (byte)0x02;
	public static final byte SB_LDAP_RESULT_TIME_LIMIT = (byte)3;
	public static final byte SB_LDAP_RESULT_SIZE_LIMIT = (byte)4;
	public static final byte SB_LDAP_RESULT_COMPARE_FALSE = (byte)5;
	public static final byte SB_LDAP_RESULT_COMPARE_TRUE = (byte)6;
	public static final byte SB_LDAP_RESULT_AUTH_METHOD_NOT_SUPPORTED = (byte)7;
	public static final byte SB_LDAP_RESULT_STRONGER_AUTH_REQUIRED = (byte)8;
	public static final byte SB_LDAP_RESULT_REFERRAL = (byte)10;
	public static final byte SB_LDAP_RESULT_ADMIN_LIMIT = (byte)11;
	public static final byte SB_LDAP_RESULT_UNAVALIABLE_CRITICAL_EXTENSION = (byte)12;
	public static final byte SB_LDAP_RESULT_CONFIDENTIALITY_REQUIRED = (byte)13;
	public static final byte SB_LDAP_RESULT_SASL_BIND_IN_PROGRESS = (byte)14;
	public static final byte SB_LDAP_RESULT_NO_SUCH_ATTRIBUTE = (byte)16;
	public static final byte SB_LDAP_RESULT_UNDEFINED_ATTRIBUTE_TYPE = (byte)17;
	public static final byte SB_LDAP_RESULT_INAPPROPRIATE_MATCHING = (byte)18;
	public static final byte SB_LDAP_RESULT_CONSTRAINT_VIOLATION = (byte)19;
	public static final byte SB_LDAP_RESULT_ATTRIBUTE_OR_VALUE_EXISTS = (byte)20;
	public static final byte SB_LDAP_RESULT_INVALID_ATTRIBUTE_SYNTAX = (byte)21;
	public static final byte SB_LDAP_RESULT_NO_SUCH_OBJECT = (byte)32;
	public static final byte SB_LDAP_RESULT_ALIAS_PROBLEM = (byte)33;
	public static final byte SB_LDAP_RESULT_INVALID_DN_SYNTAX = (byte)34;
	public static final byte SB_LDAP_RESULT_ALIAS_DEREFERENCING_PROBLEM = (byte)36;
	public static final byte SB_LDAP_RESULT_INAPPROPRIATE_AUTHENTICATION = (byte)48;
	public static final byte SB_LDAP_RESULT_INVALID_CREDENTIALS = (byte)49;
	public static final byte SB_LDAP_RESULT_INSUFFICIENT_ACCESS_RIGHTS = (byte)50;
	public static final byte SB_LDAP_RESULT_BUSY = (byte)51;
	public static final byte SB_LDAP_RESULT_UNAVAILABLE = (byte)52;
	public static final byte SB_LDAP_RESULT_UNWILLING_TO_PERFORM = (byte)53;
	public static final byte SB_LDAP_RESULT_LOOP_DETECT = (byte)54;
	public static final byte SB_LDAP_RESULT_NAMING_VIOLATION = (byte)64;
	public static final byte SB_LDAP_RESULT_OBJECT_CLASS_VIOLATION = (byte)65;
	public static final byte SB_LDAP_RESULT_NOT_ALLOWED_ON_NON_LEAF = (byte)66;
	public static final byte SB_LDAP_RESULT_NOT_ALLOWED_ON_RDN = (byte)67;
	public static final byte SB_LDAP_RESULT_ENTRY_ALREADY_EXISTS = (byte)68;
	public static final byte SB_LDAP_RESULT_OBJECT_CLASS_MODS_PROHIBITED = (byte)69;
	public static final byte SB_LDAP_RESULT_AFFECTS_MULTIPLE_DSAS = (byte)71;
	public static final byte SB_LDAP_RESULT_OTHER = (byte)80;
	
	/**
	 * Wraps one string value, converted with SBUtils.bytesOfString, in a new partial attribute
	 * carrying the given modify operation.
	 */
	public static final TElLDAPPartialAttribute attrFromString(String aobjName, String aval,
			TSBLDAPModifyOperation amod) {
		TElLDAPPartialAttribute result = new TElLDAPPartialAttribute(aobjName, amod);
		result.add(SBUtils.bytesOfString(aval));
		return result;
	}

	/**
	 * Same as attrFromString, but the byte array is passed to add as given.
	 */
	public static final TElLDAPPartialAttribute attrFromBuffer(String aobjName, byte[] aval, 
			TSBLDAPModifyOperation amod) {
		TElLDAPPartialAttribute result = new TElLDAPPartialAttribute(aobjName, amod);
		result.add(aval);
		return result;
	}
	
	// Returns the 1-based position just past the parenthesis that closes the one opened before aStart.
	final static int findRightParen(String filter, final int aStart) {
		// Positions are 1-based. A start beyond the string's length is rejected, and that includes
		// any start on a null or empty filter.
		int end = (filter == null) ? 0 : filter.length();
		if (end < aStart) {
			throw new EElLDAPSFilterError(SInvalidFilterString);
		}
		// The scan begins at depth 1 for the '(' before aStart, adds one per '(' and drops one per
		// ')', then stops on the character that brings the depth to 0. For "(a=b)" with aStart 2
		// it checks 'a', '=' and 'b', then ')' at position 5, and returns 5.
		int cnt = 1, i = aStart - 1;
		do {
			i++;
			if (filter.charAt(i-1) == '(')
				cnt++;
			else if (filter.charAt(i-1) == ')')	
				cnt--;
		} while ((cnt != 0) && (end > i));
		// Reaching the end of the string with the depth still above 0 means the group is
		// unbalanced.
		if (cnt != 0)
			throw new EElLDAPSFilterError(SInvalidFilterString);
		
		return i;
	}
	
	/**
	 * Appends to result[0] without clearing it: each run of text is added, and each star as a
	 * separate "*" entry. For "a*b*" the list becomes "a", "*", "b", "*".
	 */
	public final static void splitValue(TElStringList[] result, String value) {
		// A null or empty value adds nothing.
		int count = (value == null) ? 0 : value.length();
		if (count < 1)
			return;

		String currentValue = "";
		int i = 0;
		do {
			if (value.charAt(i) != '*') {
				String[] concatResult = new String[1];
				system.fpc_initialize_array_unicodestring(concatResult, 0);
				concatResult[0] = currentValue;
				system.fpc_unicodestr_concat(concatResult, currentValue, system.fpc_uchar_to_unicodestr(value.charAt(i)));
				currentValue = concatResult[0];
			}
			else {
				// A pending run is flushed before the star so that text and stars keep their
				// order. Consecutive stars give consecutive "*" entries with nothing between them.
				if (((currentValue == null) ? 0 : currentValue.length()) != 0) {
					result[0].add(currentValue);
					currentValue = "";
				}
				result[0].add("*");
			}
			i++;
		} while (count > i);
		// Text after the last star is flushed here; without this step "a*b" would lose "b".
		if (((currentValue == null) ? 0 : currentValue.length()) != 0)
			result[0].add(currentValue);
	}
	
	/**
	 * Appends to tag[0] a constructed child tagged alevel, holding an OCTET STRING (tag 4) with
	 * the attribute name and a SEQUENCE (tag 48) of substring items built from value. Any
	 * exception is first offered to SBBaseClasses.defaultExceptionHandler, and rethrown as is when
	 * that returns true. Otherwise it is replaced by an EElLDAPSFilterError whose text is
	 * SInternalError followed by the original message.
	 */
	public final static void putSubstringFilter(TElASN1ConstrainedTag[] tag, int alevel, String namePart, String value) {
		try {
			TElASN1ConstrainedTag substringsTag = (TElASN1ConstrainedTag)(tag[0].getField(tag[0].addField(true)));
			substringsTag.setTagId((byte)(alevel & 0xff));
			TElASN1SimpleTag name = (TElASN1SimpleTag)substringsTag.getField(substringsTag.addField(false));
			name.setTagId((byte)4);
			name.setContent(SBUtils.bytesOfString(namePart));
			TElASN1ConstrainedTag constructedValue = (TElASN1ConstrainedTag)substringsTag.getField(substringsTag.addField(true));
			constructedValue.setTagId((byte)48);
			TElStringList substrings = null;
			try {
				substrings = new TElStringList();
				TElStringList[] result = new TElStringList[1];
				result[0] = substrings;
				splitValue(result, value);
				substrings = result[0];
				String lastValue = "";
				for (int i = 0; i < substrings.getCount(); i++) {
					// A star entry adds nothing by itself. Only a star straight after another star
					// adds an empty any item, so "a**b" gives initial "a", an empty any, then
					// final "b". lastValue starts empty, so a leading star adds nothing.
					if (system.fpc_unicodestr_compare_equal(substrings.getString(i), "*") == 0) {
						if (system.fpc_unicodestr_compare_equal(lastValue, "*") == 0) {
							TElASN1SimpleTag simpleValue = (TElASN1SimpleTag)constructedValue.getField(constructedValue.addField(false));
							simpleValue.setTagId(LDAP_SUBSTRING_ANY);
							simpleValue.setContent(SBUtils.emptyArray());
						}
					}
					else {
						TElASN1SimpleTag simpleValue = (TElASN1SimpleTag)constructedValue.getField(constructedValue.addField(false));
						// The entry's index in the split list picks the item tag: the first entry
						// is initial, the last is final, and any other is any. For "a*b*c" the
						// list a,*,b,*,c gives initial a, any b, final c. For "a*b*", b is at
						// index 2 of 4 and so is any, and for "*b", b is last and so final.
						if (i == 0) {
							simpleValue.setTagId(LDAP_SUBSTRING_INITIAL);
						}
						else if (substrings.getCount() - 1 <= i) {
							simpleValue.setTagId(LDAP_SUBSTRING_FINAL);
						}
						else {
							simpleValue.setTagId(LDAP_SUBSTRING_ANY);
						}
						// Items are UTF-8 encoded, while the attribute name above uses
						// bytesOfString.
						simpleValue.setContent(SBStrUtils.strToUTF8(substrings.getString(i)));
					}
					lastValue = substrings.getString(i);
				}
			} finally {
				// The list is freed even when encoding throws.
				Object[] freeingObjects = new Object[1];
				freeingObjects[0] = substrings;
				SBUtils.freeAndNil(freeingObjects);
				substrings = (TElStringList)freeingObjects[0];
			}
		}
		catch (Exception E) {
			if (SBBaseClasses.defaultExceptionHandler(E, ""))
				throw E;
			String[] errorMessage = new String[1];
			system.fpc_initialize_array_unicodestring(errorMessage, 0);
			errorMessage[0] = "";
			system.fpc_unicodestr_concat(errorMessage, SInternalError, E.getMessage());
			throw new EElLDAPSFilterError(errorMessage[0]);
		}
	}
	
	/**
	 * Encodes one comparison given without its parentheses, such as "cn=a", "cn>=5" or "cn=*", as
	 * a child of tag[0]. The first '=' splits the name from the value, and the character before it
	 * picks the filter type.
	 */
	public final static void putSimpleFilter(TElASN1ConstrainedTag[] tag, String filter) {
		String name = "";
		String value = "";
		String filterCopy;
		int filterLen;
		int level;
		filterCopy = filter;
		filterLen = (filterCopy == null) ? 0 : filterCopy.length();
		int eqPos;
		// The '=' position is used as 1-based, and a result below 1 is rejected as meaning no '='.
		eqPos = SBStrUtils.stringIndexOf(filter, '=');
		if (eqPos < 1)
			throw new EElLDAPSFilterError(SInvalidFilterString);
		
		// The value is everything after the '='. For "cn>=5", eqPos is 4, so the value starts at 5
		// and runs 5 - 4 = 1 character, giving "5".
		value = SBStrUtils.stringSubstring(filter, eqPos + 1, filterLen - eqPos);
		// charAt(eqPos - 2) is the character just before '=' in 0-based terms. When it is '<',
		// '>', '~' or ':', it is an operator and is left out of the name, so "cn>=5" yields the
		// name "cn" and not "cn>".
		if (filter.charAt(eqPos - 2) != '<') {
			if ((filter.charAt(eqPos - 2) != '>')
					&& (filter.charAt(eqPos - 2) != '~') && (filter.charAt(eqPos - 2) != ':')) {
				name = SBStrUtils.stringSubstring(filter, 1, eqPos - 1);
			}
			else {
				name = SBStrUtils.stringSubstring(filter, 1, eqPos - 2);
			}
		}
		else {
			name = SBStrUtils.stringSubstring(filter, 1, eqPos - 2);
		}
		
		// Both sides must be non-empty, so "=a" and "cn=" are rejected.
		if (((name == null) ? 0 : name.length()) == 0 || ((value == null) ? 0 : value.length()) == 0)
			throw new EElLDAPSFilterError(SInvalidFilterString);
		switch (filter.charAt(eqPos - 2)) {
			case ':':
				throw new EElLDAPSFilterError("Not implemented");
			case '<':
				level = LDAP_FILTER_LE;
				break;
			case '>':
				level = LDAP_FILTER_GE;
				break;
			case '~':
				level = LDAP_FILTER_APPROX;
				break;
			default:
				// With a plain '=', a value of exactly "*" is a presence test, a value holding a
				// star elsewhere is a substrings filter, and anything else is equality. So "cn=*"
				// gives present, "cn=a*" gives substrings and "cn=a" gives equality.
				if (system.fpc_unicodestr_compare_equal(value, "*") != 0) {
					if (SBStrUtils.stringIndexOf(value, '*') >= 1) {
						level = LDAP_FILTER_SUBSTRINGS;
						TElASN1ConstrainedTag[] constrainedTag = new TElASN1ConstrainedTag[1];
						constrainedTag[0] = tag[0];
						putSubstringFilter(constrainedTag, level, name, value);
						tag[0] = constrainedTag[0];
						return;
					}
					else
						level = LDAP_FILTER_EQUALITY;
				}
				else {
					// Present is primitive: a single simple tag 0x87 directly under tag[0], whose
					// content is the attribute name, with no value element.
					level = LDAP_FILTER_PRESENT;
					try {
						TElASN1SimpleTag simpleTag = (TElASN1SimpleTag)tag[0].getField(tag[0].addField(false));
						simpleTag.setTagId((byte)level);
						simpleTag.setContent(SBUtils.bytesOfString(name));
					} catch (Exception E) {
						if (SBBaseClasses.defaultExceptionHandler(E, ""))
							throw E;
						String[] errorMessage = new String[1];
						system.fpc_initialize_array_unicodestring(errorMessage, 0);
						errorMessage[0] = "";
						system.fpc_unicodestr_concat(errorMessage, SInternalError, E.getMessage());
						throw new EElLDAPSFilterError(errorMessage[0]);
					}
					return;
				}
		}
		// Equality, less-or-equal, greater-or-equal and approximate share one shape: a constructed
		// child holding two OCTET STRINGs (tag 4). The name comes from bytesOfString and the value
		// is UTF-8. Exceptions are handled as in putSubstringFilter.
		try {
			TElASN1ConstrainedTag filterTag = (TElASN1ConstrainedTag)tag[0].getField(tag[0].addField(true));
			filterTag.setTagId((byte)(level & 0xff));
			TElASN1SimpleTag simpleTag = (TElASN1SimpleTag)filterTag.getField(filterTag.addField(false));
			simpleTag.setTagId((byte)4);
			simpleTag.setContent(SBUtils.bytesOfString(name));
			simpleTag = (TElASN1SimpleTag)filterTag.getField(filterTag.addField(false));
			simpleTag.setTagId((byte)4);
			simpleTag.setContent(SBStrUtils.strToUTF8(value));
		} catch (Exception E) {
			if (SBBaseClasses.defaultExceptionHandler(E, ""))
				throw E;
			String[] errorMessage = new String[1];
			system.fpc_initialize_array_unicodestring(errorMessage, 0);
			errorMessage[0] = "";
			system.fpc_unicodestr_concat(errorMessage, SInternalError, E.getMessage());
			throw new EElLDAPSFilterError(errorMessage[0]);
		}
	}
	
	/**
	 * Only space, carriage return and line feed count; tab does not.
	 */
	public final static boolean isSpace(char ch) {
		return ch == 0x20 || ch == 0x0d || ch == 0x0a;
	}
	
	public final static boolean isDigit(char ch) {
		return ((byte)ch & 0xff) >= 0x30 && ((byte)ch & 0xff) <= 0x39;
	}
	
	public final static boolean isLower(char ch) {
		return ((byte)ch & 0xff) >= 0x61 && ((byte)ch & 0xff) <= 0x7a;
	}
		
	public final static boolean isUpper(char ch) {
		return ((byte)ch & 0xff) >= 0x41 && ((byte)ch & 0xff) <= 0x5a;
	}

	public final static boolean isAlpha(char ch) {
		return isLower(ch) || isUpper(ch);
	}
	
	public final static boolean isAlnum(char ch) {
		return isAlpha(ch) || isDigit(ch);
	}		
	
	/**
	 * A letter, digit or hyphen, the character set of a DNS label.
	 */
	public final static boolean isLdh(char ch) {
		return isAlnum(ch) || ch == '-';
	}

	public final static boolean isHex(char ch) {
		return isDigit(ch) || isHexLower(ch) || isHexUpper(ch);
	}

	public final static boolean isHexLower(char ch) {
		return ((byte)ch & 0xff) >= 0x61 && ((byte)ch & 0xff) <= 0x66;
	}

	public final static boolean isHexUpper(char ch) {
		return ((byte)ch & 0xff) >= 0x41 && ((byte)ch & 0xff) <= 0x46;
	}
	
	/**
	 * Maps '0'-'9' to 0-9, 'A'-'F' and 'a'-'f' to 10-15, and anything else to -1. For 'c' (99) the
	 * lowercase branch gives 99 - 87 = 12, and for 'C' (67) the uppercase branch gives 67 - 55 =
	 * 12.
	 */
	public final static int hex2Value(char ch) {
		if (isDigit(ch)) 
			return (int)ch - 48;
		else if (isHexUpper(ch)) 
			return (int)ch - 55;
		else if (isHexLower(ch)) 
			return (int)ch - 87;
		else
			return -1;
	}
	
	/**
	 * Walks filter with a 1-based pointer and appends one child to tag[0] for each top-level
	 * parenthesized group. Characters outside groups, such as spaces between them, are skipped, so
	 * a bare "cn=a" with no parentheses adds nothing. A group starting with a letter or digit is a
	 * simple comparison. A group starting with '!', '&' or '|' becomes a NOT, AND or OR node, and
	 * a recursive call encodes its operands into that node.
	 */
	public static final void putFilterList(TElASN1ConstrainedTag[] tag, String filter) {
		String subfilter = "";
		int ptr = 1;
		int filterEnd = 1, level, subfilterLen;
		while (((filter == null) ? 0 : filter.length()) >= ptr) {			
			switch (filter.charAt(ptr - 1)) {
				case '(':
					// The group's text runs from just after '(' up to the matching ')'. For
					// "(&(cn=a)(sn=b))", findRightParen returns 15, so the length is 15 - 1 - 1 =
					// 13 and the text is "&(cn=a)(sn=b)". ptr then moves to 15, the closing ')',
					// which the next pass steps over.
					filterEnd = ptr + 1;
					subfilterLen = findRightParen(filter, filterEnd) - ptr - 1;
					subfilter = SBStrUtils.stringSubstring(filter, filterEnd, subfilterLen);
					ptr = ptr + subfilterLen + 1;
					if (isAlnum(subfilter.charAt(0))) {
						TElASN1ConstrainedTag[] constrainedTag = new TElASN1ConstrainedTag[1];
						constrainedTag[0] = tag[0];
						putSimpleFilter(constrainedTag, subfilter);
						tag[0] = constrainedTag[0];
					}
					else {
						switch (subfilter.charAt(0)) {
							case '!':
								level = LDAP_FILTER_NOT;
								break;
							case '&':
								level = LDAP_FILTER_AND;
								break;
							case '|':
								level = LDAP_FILTER_OR;
								break;
						default:
								throw new EElLDAPSFilterError(SInvalidFilterString);
						}
						TElASN1ConstrainedTag operatorTag;
						try {
							operatorTag = (TElASN1ConstrainedTag)tag[0].getField(tag[0].addField(true));
							operatorTag.setTagId((byte)(level & 0xff));
						} catch (Exception E) {
							if (SBBaseClasses.defaultExceptionHandler(E, ""))
								throw E;
							String[] errorMessage = new String[1];
							system.fpc_initialize_array_unicodestring(errorMessage, 0);
							errorMessage[0] = "";
							system.fpc_unicodestr_concat(errorMessage, SInternalError, E.getMessage());
							throw new EElLDAPSFilterError(errorMessage[0]);
						}
						// Dropping the operator leaves the operands, "(cn=a)(sn=b)" in the
						// example, which the recursive call encodes as children of the new AND
						// node.
						subfilter = SBStrUtils.stringRemove(subfilter, 1, 1);
						TElASN1ConstrainedTag[] constrainedTag = new TElASN1ConstrainedTag[1];
						constrainedTag[0] = operatorTag;
						putFilterList(constrainedTag, subfilter);
					}
					break;
				case ')':
					ptr++;
					break;
				default:
					ptr++;
					break;
			}
		}		
		String[] releasedString = new String[1];
		system.fpc_initialize_array_unicodestring(releasedString, 0);
		releasedString[0] = subfilter;
		SBUtils.releaseString(releasedString);
	}
		
	/**
	 * Returns how many bytes the BER length field of the outer SEQUENCE takes. That is 1 for the
	 * short form (second byte up to 0x80), or 1 plus the count of following length bytes for the
	 * long forms 0x81 to 0x84, giving 2 to 5. For a header 30 82 01 2C the result is 3. A first
	 * byte other than 0x30, a second byte above 0x84, or fewer than two bytes raises
	 * EElLDAPSClientError with SB_LDAP_ERROR_WRONG_MESSAGE.
	 */
	public static final int getMessageLenSize(byte[][] message, int bufSize) {
		int Result = 0;
		int lenSize = 0;
		if ((bufSize >= 2) && (message[0][0] ==(byte)0x30) && ((message[0][1] & 0xff) <= 0x84)) {
			int temp = (message[0][1] & 0xff);
			lenSize = (temp & 0xff) - 0x80;
			if (temp > 0x80) {
				switch (lenSize) {
					case 1:
						Result = 2;
						break;
					case 2:
						Result = 3;
						break;
					case 3:
						Result = 4;
						break;
					case 4:
						Result = 5;
						break;
					default:
						Result = -1;					
				}
			}
			else 
				Result = 1;
		}
		else {
			throw new EElLDAPSClientError(SB_LDAP_ERROR_WRONG_MESSAGE, SWrongMessageError);
		}
		return Result;
	}
	
	/**
	 * Returns the full message length, tag and length bytes included, from its first 2 to 6 bytes.
	 * A bufSize outside that range is rejected, as is a header too short for the length bytes it
	 * announces. The short form adds 2 to the second byte. The long form reads the following bytes
	 * big-endian and adds 2 plus their count, so 30 82 01 2C gives 0x012C = 300, plus 4, which is
	 * 304, and 30 0C gives 12 + 2 = 14.
	 */
	public final static int getMessageLen(byte[][] message, int bufSize) {
		int Result = 0;
		int lenSize;		
		if ((bufSize >= 2) && (bufSize <= 6) && (message[0][0] ==(byte)0x30) && ((message[0][1] & 0xff) <= 0x84)) {
			int temp = (message[0][1] & 0xff);
			lenSize = (temp & 0xff) - 0x80;
			if (temp > 0x80) {
				switch (lenSize) {
					case 1:
						if (bufSize >= 3) {
							Result = (message[0][2] & 0xff) + 3;
						}
						else {
							throw new EElLDAPSClientError(SB_LDAP_ERROR_WRONG_MESSAGE, SWrongMessageError);
						}
						break;
					case 2:
						if (bufSize >= 4) {
							Result = (((message[0][2] & 0xff) << 8) 
									| (message[0][3] & 0xff)) + 4;
						}
						else {
							throw new EElLDAPSClientError(SB_LDAP_ERROR_WRONG_MESSAGE, SWrongMessageError);
						}
						break;
					case 3:
						if (bufSize >= 5) {
							Result = (((message[0][2] & 0xff) << 16) 
									| (message[0][3] & 0xff) << 8 | (message[0][4] & 0xff)) + 5;
						}
						else {
							throw new EElLDAPSClientError(SB_LDAP_ERROR_WRONG_MESSAGE, SWrongMessageError);
						}
						break;
					case 4:
						if (bufSize >= 6) {
							Result = (((message[0][2] & 0xff) << 24) 
									| (message[0][3] & 0xff) << 16 
									| (message[0][4] & 0xff) << 8 | (message[0][5] & 0xff)) + 6;
						}
						else {
							throw new EElLDAPSClientError(SB_LDAP_ERROR_WRONG_MESSAGE, SWrongMessageError);
						}
						break;
					default:
						Result = -1;					
				}
			}
			else {
				Result = (message[0][1] & 0xff) + 2;
			}
		}
		else {
			throw new EElLDAPSClientError(SB_LDAP_ERROR_WRONG_MESSAGE, SWrongMessageError);
		}
		return Result;
	}
	
	/**
	 * Skips the SEQUENCE header and the messageID, then returns the protocolOp tag as a value from
	 * 0 to 255 for comparison with the SB_LDAP_REQ_ and SB_LDAP_RES_ constants. With L length
	 * bytes, the messageID INTEGER's own length sits at index L + 2, and the op tag is read at L +
	 * 3 plus that length. For 30 0C 02 01 05 61, L is 1 and the byte at index 3 is 1, so the tag
	 * is read at index 5 and is 0x61, a bind response. Only one byte is read as the messageID's
	 * length, so that length must be in short form.
	 */
	public static final int getMessageType(byte[][] message, int bufSize) {
		int Result = 0;
		byte[][] msgCopy = new byte[1][];
		system.fpc_initialize_array_dynarr(msgCopy, 0);
		msgCopy[0] = message[0];
		int msgLen = getMessageLenSize(msgCopy, bufSize);
		message[0] = msgCopy[0];		
		if ((msgLen + 2) <= bufSize) {
			msgLen = msgLen + (message[0][msgLen+2] & 0xff) + 3;
			if (msgLen <= bufSize)
				Result = (message[0][msgLen] & 0xff);
			else 
				throw new EElLDAPSClientError(SB_LDAP_ERROR_WRONG_MESSAGE, SWrongMessageError);
		}
		else {
			throw new EElLDAPSClientError(SB_LDAP_ERROR_WRONG_MESSAGE, SWrongMessageError);
		}
		return Result;
	}
}
