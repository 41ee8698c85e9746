/*
 * Static helpers for the XML layer: text moved into and out of DOM elements through
 * entity-reference nodes, Base64 and big-integer conversion of binary values, depth-first lookup
 * of elements by Id attribute or by name, IRI/URI conversion, canonicalization method codes, and
 * XML date/time strings. All methods are static and the class holds no mutable state, only message
 * constants and small Calendar helpers. The text writers and readers form a round trip through
 * entity-reference nodes, and the date writer and parser do the same through the patterns named by
 * dateTimeFormatToString. Out-parameters of the underlying libraries are passed as one-element
 * arrays, and each array is read back right after its call.
 */
package obnorix.XML;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDCPKIConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBMath;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TLInt;

public final class SBXMLUtils {
	/**
	 * Sentinel for the timeZone argument of the three-argument dateTimeToXMLString. It is tested
	 * before any offset is formatted, so an offset of exactly -1000 minutes is never written and
	 * omits the designator instead.
	 */
	public static final short SB_XML_DATETIME_SKIP_TIMEZONE = -1000;

	/**
	 * Messages for the EElXMLError and EElXMLSecurityError exceptions raised below; the
	 * canonicalization message is shared by both mapping methods.
	 */
	static final String SXMLBadCanonicalizationMethod = "Bad canonicalization method.";
	static final String SXMLFailedBase64Decode = "Decode from Base64 failed.";
	static final String SXMLFailedBase64Encode = "Encode to Base64 failed.";
	static final String SXMLFailedIdExtract = "Failed to extract Id (bad local URI).";
	static final String SXMLUnsupportedDateTimeFormat = "Unsupported date time format";

	/**
	 * Returns a new Date with only the millisecond field replaced; the other fields come through
	 * the Calendar unchanged.
	 */
	static final java.util.Date setMSec(java.util.Date date, int msec) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		cal.set(java.util.Calendar.MILLISECOND, msec);
		return cal.getTime();
	}

	/**
	 * Reads the millisecond field through a Calendar, because Date has no getter for it; both
	 * dateTimeToXMLString overloads rely on it.
	 */
	static final int getMSec(java.util.Date date) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		return cal.get(java.util.Calendar.MILLISECOND);

	}

	/**
	 * Shifts date by whole hours, back for a negative count; xmlStringToDateTime pairs it with
	 * addMinutes to apply a parsed time zone offset.
	 */
	static final java.util.Date addHours(java.util.Date date, int hours) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		cal.add(java.util.Calendar.HOUR, hours);
		return cal.getTime();
	}

	static final java.util.Date addMinutes(java.util.Date date, int minutes) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		cal.add(java.util.Calendar.MINUTE, minutes);
		return cal.getTime();
	}

	/**
	 * Parses elXML01 inside a throwaway wrapper element created in parentDoc and returns a deep
	 * clone of its single child. The clone is needed because the wrapper is freed in the finally
	 * block whether parsing succeeds or throws. Null comes back when the markup gives no node,
	 * more than one top-level node, or a single node that is not an element, so two sibling
	 * elements give null.
	 */
	public static final TElXMLDOMElement parseElementFromXMLString(String elXML01, TElXMLDOMDocument parentDoc) {
		TElXMLDOMElement Result = null;
		TElXMLDOMElement resultElement;
		resultElement = parentDoc.createElement(" ");
		try {
			resultElement.setInnerXML(elXML01);
			if (((resultElement.getFirstChild() != null) &&
					(resultElement.getFirstChild().getNextSibling() == null) &&
					(resultElement.getFirstChild() instanceof TElXMLDOMElement))) {
				Result = (TElXMLDOMElement) (resultElement.getFirstChild().cloneNode(true));
			} else {
				Result = null;
			}
		} finally {
			// freeAndNil takes its argument through a one-element array so it can clear it; the
			// cleared value is copied back to keep resultElement in step.
			Object[] elementRef = {resultElement};
			SBUtils.freeAndNil(elementRef);
			resultElement = (TElXMLDOMElement) elementRef[0];
		}
		return Result;
	}

	/**
	 * Parses nlXML01 inside a wrapper element and returns a node list over its children. Unlike
	 * parseElementFromXMLString, the wrapper is not freed when it has children, because the list
	 * is built on it and receives it together with the true flag.
	 */
	public static final TElXMLDOMNodeList parseNodeListFromXMLString(String nlXML01, TElXMLDOMDocument parentDoc) {
		TElXMLDOMNodeList Result = null;
		TElXMLDOMElement resultElement;
		resultElement = parentDoc.createElement(" ");
		resultElement.setInnerXML(nlXML01);
		// Markup that yields no nodes returns null, and the wrapper is freed here because no list
		// will take it.
		if (!resultElement.hasChildNodes()) {
			Object[] elementRef = {resultElement};
			SBUtils.freeAndNil(elementRef);
			resultElement = (TElXMLDOMElement) elementRef[0];
			Result = null;
		} else {
			Result = new TElXMLDOMNodeList(resultElement, true);
		}
		return Result;
	}

	// Converts specified binary array to Base64-encoded string.
	public static final String convertToBase64String(byte[] binString) {
		// Null or empty input returns "" without calling the encoder. Otherwise base64Encode runs
		// twice, first to size the buffer and then to fill it. Only after the second call is the
		// buffer cut to the written length and turned into a string.
		String Result = "";
		byte[] buf = new byte[0];

		if ((binString != null ? binString.length : 0) == 0) {
			return Result;
		}
		try {
			// the first call only determines the required buffer size
			byte[][] bufRef = {buf};
			int[] lenRef = {0};
			SBEncoding.base64Encode(binString, bufRef, lenRef, false);
			buf = bufRef[0];
			int lenb64 = lenRef[0];
			// The buffer is grown to the reported size, and lenRef carries that size into the
			// second call.
			buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[lenb64], false, true);

			bufRef = new byte[][]{buf};
			lenRef = new int[]{lenb64};
			boolean res = SBEncoding.base64Encode(binString, bufRef, lenRef, false);
			buf = bufRef[0];
			lenb64 = lenRef[0];
			// Only this call's result is checked; a false return raises EElXMLError with the
			// encode message.
			if (!res) {
				throw new EElXMLError(725249, SXMLFailedBase64Encode);
			}
			// Trimming to the written length keeps any unused tail bytes out of the string.
			buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[lenb64], false, true);
			Result = SBUtils.stringOfBytes(buf);
		} finally {
			// The working buffer is released on both the success and the failure path.
			SBUtils.releaseArray(new byte[][]{buf});
		}
		return Result;
	}

	// Converts the Base64-encoded string to binary array.
	public static final byte[] convertFromBase64String(String binString) {
		byte[] buf = new byte[0];
		byte[] byteBuf = SBUtils.emptyArray();

		// Null or empty input returns SBUtils.emptyArray() without decoding. Otherwise the input
		// is first compacted into buf and then decoded with a size-then-fill pair of base64Decode
		// calls. A non-zero status from the second call raises EElXMLError.
		if ((binString == null ? 0 : binString.length()) == 0) {
			return byteBuf;
		}
		// buf starts at the input length, the most the filtered copy can need, and is shrunk to
		// pos once the filtering is done.
		buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[binString.length()], false, true);
		try {
			int pos = 0;
			for (int i = 0, stop = binString.length() - 1; i <= stop; i++) {
				// whitespace and control characters are skipped
				if ((binString.charAt(i) & 0xFF) > 32) {
					// Each char is cut to its low eight bits for both the test and the copy, so
					// only the low byte of a char above 0xFF reaches the decoder. For example, 'A'
					// (65) is kept, while a tab (9) or a space (32) is dropped.
					buf[pos] = (byte) (binString.charAt(i) & 0xFF);
					pos = pos + 1;
				}
			}
			// Input made only of whitespace leaves pos at 0, and the decoder then gets an empty
			// array.
			buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[pos], false, true);

			// the first call only determines the required buffer size
			byte[][] bufRef = {byteBuf};
			int[] lenRef = {0};
			SBEncoding.base64Decode(buf, bufRef, lenRef);
			int decodedLen = lenRef[0];
			// The output array is grown to the decodedLen reported by the sizing call before the
			// real decode.
			byte[] decoded = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[decodedLen], false, true);

			bufRef = new byte[][]{decoded};
			lenRef = new int[]{decodedLen};
			// A status of 0 means success; lenRef[0] then holds the number of bytes produced, and
			// the result is cut to that length.
			if (SBEncoding.base64Decode(buf, bufRef, lenRef) != 0) {
				throw new EElXMLError(725250, SXMLFailedBase64Decode);
			} else {
				byteBuf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[lenRef[0]], false, true);
			}
		} finally {
			SBUtils.releaseArray(new byte[][]{buf});
		}
		return byteBuf;
	}

	// Converts binary string to big integer string
	public static final String convertBinaryToBigInt(byte[] bnBinary, boolean unsigned) {
		// Loads bnBinary into val, then writes decimal text by repeated division by
		// 1000*1000*1000. Each remainder gives one group of up to nine digits, which is prepended
		// to Result. The three TLInt values are created before the try so that the finally block
		// can destroy each of them. Null or empty input skips the load.
		String Result = "";
		byte[] buf = new byte[0];
		String[] resultRef;
		TLInt[] valRef = new TLInt[1];
		SBMath.lCreate(valRef);
		TLInt val = valRef[0];
		TLInt[] rRef = new TLInt[1];
		SBMath.lCreate(rRef);
		TLInt r = rRef[0];
		TLInt[] dRef = new TLInt[1];
		SBMath.lCreate(dRef);
		TLInt d = dRef[0];
		try {
			if ((bnBinary != null ? bnBinary.length : 0) > 0) {
				// Only the signed reading looks at the top bit: with unsigned true, a first byte
				// of 0x80 or more is loaded as it stands.
				if (!unsigned && ((bnBinary[0] & 0xFF) >= 128)) {
					// a leading zero byte keeps the value from being taken as negative
					buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[bnBinary.length + 1], false, true);
					buf[0] = 0;
					SBBufferUtils.sbMove(bnBinary, 0, buf, 1, bnBinary.length);
					valRef = new TLInt[]{val};
					SBMath.pointerToLInt(valRef, buf);
					val = valRef[0];
					SBUtils.releaseArray(new byte[][]{buf});
				} else {
					valRef = new TLInt[]{val};
					SBMath.pointerToLInt(valRef, bnBinary);
					val = valRef[0];
				}
			}
			// r gets a one-digit value before the loop; lDivSh then fills it with each quotient,
			// which lCopy moves back into val.
			r.Length = 1;
			r.Digits[0] = 10;

			Result = "";

			// the value is split into groups of nine decimal digits
			while (!SBMath.lNull(val)) {
				rRef = new TLInt[]{r};
				dRef = new TLInt[]{d};
				// Example: 1234567890123 divides into quotient 1234 and remainder 567890123. The
				// quotient is not null, so the remainder is prepended as a padded group. The next
				// pass divides 1234 into quotient 0 and remainder 1234, which is prepended
				// unpadded, giving 1234567890123.
				SBMath.lDivSh(val, 1000*1000*1000, rRef, dRef);
				r = rRef[0];
				d = dRef[0];
				valRef = new TLInt[]{val};
				SBMath.lCopy(valRef, r);
				val = valRef[0];
				// Inner groups are padded to nine digits so that zeros inside the number survive;
				// a remainder of 5 below a non-zero quotient becomes 000000005. Only the last,
				// most significant group is written without padding. An inner remainder whose
				// Length is not 1 is written as zero.
				if (!SBMath.lNull(val)) {
					int digit = (d.Length != 1)? 0 : d.Digits[0];
					String substring = SBStrUtils.format("%09d", new Object[]{Integer.valueOf(digit)});
					resultRef = new String[]{Result};
					// substring is passed before Result, so each group is prepended; the least
					// significant groups come out of the loop first.
					system.fpc_unicodestr_concat(resultRef, substring, Result);
					Result = resultRef[0];
				} else if (d.Length != 1) {
					continue;
				} else {
					resultRef = new String[]{Result};
					system.fpc_unicodestr_concat(resultRef, SBStrUtils.intToStr(d.Digits[0] & 0xffffffffL), Result);
					Result = resultRef[0];
				}
			}

			// The minus sign goes in front after all digits are written, based on the Sign flag of
			// val as it stands after the loop.
			if (!val.Sign) {
				resultRef = new String[]{Result};
				system.fpc_unicodestr_concat(resultRef, "-", Result);
				Result = resultRef[0];
			}

			// A value that skips the loop leaves no digits; with no sign either, Result is empty
			// and becomes "0".
			if ((Result == null ? 0 : Result.length()) == 0) {
				Result = "0";
			}
		} finally {
			SBMath.lDestroy(new TLInt[]{d});
			SBMath.lDestroy(new TLInt[]{r});
			SBMath.lDestroy(new TLInt[]{val});
		}
		return Result;
	}

	// Converts big integer string to binary value
	public static final byte[] convertBigIntToBinary(String bnStr, boolean isDecimal) {
		// Turns a number string into its shortest byte form. Empty input and decimal input
		// starting with '0' are handed to lInit. Every other string is folded digit by digit as
		// val = val * 10 + digit, whatever isDecimal says, with a leading '-' recorded in the Sign
		// flag. The value is written out with lIntToPointer, and surplus leading zero bytes are
		// then dropped.
		byte[] Result = new byte[0];
		byte[] buf = new byte[0];

		TLInt val;
		TLInt mult;
		TLInt disp; // current digit
		TLInt product;
		char chr;
		boolean bigint;
		TLInt[] ref;

		ref = new TLInt[1];
		SBMath.lCreate(ref);
		val = ref[0];
		ref = new TLInt[1];
		SBMath.lCreate(ref);
		mult = ref[0];
		ref = new TLInt[1];
		SBMath.lCreate(ref);
		disp = ref[0];
		ref = new TLInt[1];
		SBMath.lCreate(ref);
		product = ref[0];

		try {
			if ((bnStr == null ? 0 : bnStr.length()) == 0 || (isDecimal && (bnStr.charAt(0) == '0'))) {
				ref = new TLInt[]{val};
				SBMath.lInit(ref, bnStr);
				val = ref[0];
			} else {
				try {
					String str;
					// bigint carries the sign to val.Sign after the loop: true when there is no
					// '-', false when one was cut. stringSubstring counts from 1 here, so position
					// 2 starts right after the '-'.
					if (bnStr.charAt(0) != '-') {
						bigint = true;
						str = bnStr;
					} else {
						// cut minus sign
						str = SBStrUtils.stringSubstring(bnStr, 2);
						bigint = false;
					}
					ref = new TLInt[]{val};
					SBMath.lZero(ref);
					val = ref[0];
					// mult is the constant 10; disp is a one-digit value whose single digit is
					// rewritten for each character.
					mult.Length = 1;
					mult.Digits[0] = 10;

					disp.Length = 1;
					// Example: "123" runs 0*10+1 = 1, then 1*10+2 = 12, then 12*10+3 = 123. If
					// strToInt throws on a character, control lands in the catch.
					for (int i = 0, stop = (str == null ? 0 : str.length()) - 1; i <= stop; i++) {
						ref = new TLInt[]{product};
						SBMath.lMult(val, mult, ref);
						product = ref[0];
						chr = str.charAt(i);
						disp.Digits[0] = SBStrUtils.strToInt(system.fpc_uchar_to_unicodestr(chr));
						ref = new TLInt[]{val};
						SBMath.lAdd(product, disp, ref);
						val = ref[0];
					}
					val.Sign = bigint;
					SBUtils.releaseString(new String[]{str});
				} catch (java.lang.Exception e) {
					// The failure is rethrown when isDecimal is false or when
					// defaultExceptionHandler returns true. Otherwise the whole original string,
					// sign included, is given to lInit instead.
					if (!isDecimal || SBBaseClasses.defaultExceptionHandler(e, "")) {
						throw e;
					}
					ref = new TLInt[]{val};
					SBMath.lInit(ref, bnStr);
					val = ref[0];
				}
			}
			// lIntToPointer runs inside the try, before the finally block destroys val.
			byte[][] bufRef = {buf};
			SBMath.lIntToPointer(val, bufRef);
			buf = bufRef[0];
		} finally {
			SBMath.lDestroy(new TLInt[]{product});
			SBMath.lDestroy(new TLInt[]{disp});
			SBMath.lDestroy(new TLInt[]{mult});
			SBMath.lDestroy(new TLInt[]{val});
		}

		// redundant leading zero bytes are dropped
		int i;
		// The loop stops at buf.length - 2, so at least one byte is always kept. A zero byte is
		// dropped only when the next byte is below 0x80, which keeps one zero in front of a high
		// first byte. Example: {00,00,7F} ends with i = 2 and gives {7F}, while {00,80} stops at i
		// = 0 and is returned unchanged.
		for (i = 0; i <= (buf != null ? buf.length : 0) - 2; i++) {
			if (((buf[i] & 0xFF) == 0) && ((buf[(i + 1)] & 0xFF) < 128)) {
				continue;
			} else {
				break;
			}
		}

		// With nothing to drop, buf itself becomes the result rather than a copy.
		if (i > 0) {
			Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[buf.length - i], false, true);

			SBBufferUtils.sbMove(buf, i, Result, 0, Result != null ? Result.length : 0);
		} else {
			Result = buf;
		}

		SBUtils.releaseArray(new byte[][]{buf});
		return Result;
	}

	// Converts hexadecimal string to binary value
	public static final byte[] convertHexToBinary(String bnStr) {
		// Parses bnStr with lInit and returns the bytes lIntToPointer produces; unlike
		// convertBigIntToBinary, no leading zero bytes are trimmed. val is destroyed in the
		// finally block after the bytes are taken.
		byte[] buf = new byte[0];
		TLInt[] ref = new TLInt[1];
		SBMath.lCreate(ref);
		TLInt val = ref[0];

		try {
			ref = new TLInt[]{val};
			SBMath.lInit(ref, bnStr);
			val = ref[0];
			byte[][] bufRef = {buf};
			SBMath.lIntToPointer(val, bufRef);
			return bufRef[0];
		} finally {
			SBMath.lDestroy(new TLInt[]{val});
		}
	}

	// Adds a text node to an XML element.
	public static final void addTextToXMLElement(String text01, TElXMLDOMElement elementNode) {
		// Appends text01 to elementNode as text nodes split at each NUL, '<' and '&'. Each of
		// these characters becomes an entity-reference node named "lt", "amp", or "0" for NUL.
		// getTextFromXMLElement maps these names back, so writing and then reading restores the
		// string. Null or empty text appends nothing.
		char specialChar;
		String rest;
		int p;
		TElXMLDOMDocument parentDoc = null;

		if (elementNode == null) {
			throw new EElXMLError(725003, "No XML element available.");
		}
		parentDoc = elementNode.getOwnerDocument();
		rest = text01;

		while ((rest == null ? 0 : rest.length()) > 0) {
			// p is a 1-based scan position; the loop leaves it on the first special character, or
			// one past the end when there is none.
			p = 1;
			while ((rest.length() >= p) &&
					(rest.charAt(p - 1) != 0) &&
					(rest.charAt(p - 1) != '<') &&
					(rest.charAt(p - 1) != '&')) {
				p = p + 1;
			}
			// Example: "a<b" stops with p = 2, appends the text "a" and an "lt" reference, and
			// continues with rest = "b". That has no special character and goes out as one text
			// node.
			if (rest.length() >= p) {
				if (p > 1) {
					// add text before the character
					elementNode.appendChild(parentDoc.createTextNode(SBStrUtils.stringSubstring(rest, 1, p - 1)));
				}
				specialChar = rest.charAt(p - 1);
				rest = SBStrUtils.stringSubstring(rest, p + 1);
				TElXMLDOMNode cNode;
				// The reference is created with a placeholder name and gets its real value through
				// setNodeValue; the readers below look that value up with getNodeValue.
				cNode = parentDoc.createEntityReference(" ");
				switch (specialChar) {
					case '<':
						cNode.setNodeValue("lt");
						break;
					case '&':
						cNode.setNodeValue("amp");
						break;
					// Only NUL reaches the default branch, since the scan stops on no other
					// character; it is stored as its decimal code.
					default:
						cNode.setNodeValue(SBStrUtils.intToStr(specialChar));
						break;
				}
				elementNode.appendChild(cNode);

			} else {
				elementNode.appendChild(parentDoc.createTextNode(rest));
				rest = "";
			}
		}
	}

    /**
     * Splits text and builds entity references exactly as addTextToXMLElement does, but inserts
     * every node before refNode. Because each insert goes in front of the same refNode, the pieces
     * keep their order.
     */
    public static final void insertTextBeforeXMLElement(String text01, TElXMLDOMElement elementNode,
                                                        TElXMLDOMNode refNode) {
        char specialChar;
        String rest;
        int p;
        TElXMLDOMDocument parentDoc = null;

        if (elementNode == null) {
            throw new EElXMLError(725003, "No XML element available.");
        }
        parentDoc = elementNode.getOwnerDocument();
        rest = text01;

        while ((rest == null ? 0 : rest.length()) > 0) {
            p = 1;
            while ((rest.length() >= p) &&
                    (rest.charAt(p - 1) != 0) &&
                    (rest.charAt(p - 1) != '<') &&
                    (rest.charAt(p - 1) != '&')) {
                p = p + 1;
            }
            if (rest.length() >= p) {
                if (p > 1) {
                    // add text before the character
                    elementNode.insertBefore(parentDoc.createTextNode(SBStrUtils.stringSubstring(rest, 1, p - 1)), refNode);
                }
                specialChar = rest.charAt(p - 1);
                rest = SBStrUtils.stringSubstring(rest, p + 1);
                TElXMLDOMNode cNode;
                cNode = parentDoc.createEntityReference(" ");
                switch (specialChar) {
                    case '<':
                        cNode.setNodeValue("lt");
                        break;
                    case '&':
                        cNode.setNodeValue("amp");
                        break;
                    default:
                        cNode.setNodeValue(SBStrUtils.intToStr(specialChar));
                        break;
                }
                elementNode.insertBefore(cNode, refNode);
            } else {
                elementNode.insertBefore(parentDoc.createTextNode(rest), refNode);
                rest = "";
            }
        }
    }

	/**
	 * The text of a numeric character reference: a code point from 0x10000 to 0x10FFFF becomes its
	 * surrogate pair, any other value keeps only its low 16 bits.
	 */
	public static final String charRefToStr(int code) {
		// Used by both entity readers for numeric references; for example, 65 yields "A" and
		// 0x1F600 yields a string of length two.
		return Character.isSupplementaryCodePoint(code) ? new String(Character.toChars(code)) : system.fpc_uchar_to_unicodestr((char) code);
	}

	// Gets the text contained in an XML element.
	public static final String getTextFromXMLElement(TElXMLDOMElement elementNode) {
		// Concatenates, in child order, the data of the element's direct text and CDATA children
		// and the text of its entity-reference children. Other children, such as comments or
		// nested elements, add nothing, so text inside nested elements is not included. A null
		// element gives "".
		String Result = "";
		String entityName = "", entityText = "";
		TElXMLDOMCharacterData cdata;
		boolean unloadcdata;
		TElXMLDOMNode childNode;
		String[] ref;

		Result = "";
		if (elementNode == null) {
			return Result;
		}

		try {
			childNode = elementNode.getFirstChild();
			while (childNode != null) {
				// text node or CDATA section
				if ((childNode.getNodeType() == 3) || (childNode.getNodeType() == 4)) {
					cdata = (TElXMLDOMCharacterData) childNode;
					unloadcdata = false;
					// Character data that is not loaded is loaded for this read and unloaded right
					// after, so the node is left in the state it was found in.
					if (!cdata.getLoaded()) {
						cdata.reloadData(SBXMLCore.LoadAllData);
						unloadcdata = true;
					}
					ref = new String[]{Result};
					system.fpc_unicodestr_concat(ref, Result, cdata.getData());
					Result = ref[0];
					if (unloadcdata) {
						cdata.unloadData(SBXMLCore.LoadAllData);
					}
				} else if (childNode.getNodeType() == 5) {
					// entity reference
					entityName = childNode.getNodeValue();

					// The five predefined names map to their characters. A name that strToIntDef
					// reads as a non-negative number is a character code for charRefToStr, such as
					// "0" for the NUL written by addTextToXMLElement. Any other name is kept as
					// "&name;".
					if (system.fpc_unicodestr_compare_equal(entityName, "apos") == 0) {
						entityText = "'";
					} else if (system.fpc_unicodestr_compare_equal(entityName, "amp") == 0) {
						entityText = "&";
					} else if (system.fpc_unicodestr_compare_equal(entityName, "lt") == 0) {
						entityText = "<";
					} else if (system.fpc_unicodestr_compare_equal(entityName, "gt") == 0) {
						entityText = ">";
					} else if (system.fpc_unicodestr_compare_equal(entityName, "quot") == 0) {
						entityText = "\"";
					} else {
						// -1 is the default for unreadable names, so a name that parses to a
						// negative number is also kept as text.
						if (SBStrUtils.strToIntDef(entityName, -1) < 0) {
							ref = new String[]{entityText};
							system.fpc_unicodestr_concat_multi(ref, new String[]{"&", entityName, ";"});
							entityText = ref[0];
						} else {
							entityText = charRefToStr(SBStrUtils.strToInt(entityName));
						}
					}

					ref = new String[]{Result};
					system.fpc_unicodestr_concat(ref, Result, entityText);
					Result = ref[0];
				} else {
					// other nodes are ignored
				}

				childNode = childNode.getNextSibling();
			}
		} finally {
			// The scratch strings are released even when reading throws.
			SBUtils.releaseString(new String[]{entityName});
			SBUtils.releaseString(new String[]{entityText});
		}

		return Result;
	}

	/**
	 * Reads like getTextFromXMLElement, with two stricter rules. A null element raises EElXMLError
	 * instead of giving "". Any child that is not text, CDATA, an entity reference or a comment
	 * (type 8) also raises EElXMLError, so an element with a nested element child is rejected.
	 * Comments add no text.
	 */
	public static final String getStrictTextFromXMLElement(TElXMLDOMElement elementNode) {
		String Result = "";
		String entityName = "", entityText = "";
		TElXMLDOMCharacterData cdata;
		boolean unloadcdata;
		TElXMLDOMNode childNode;
		String[] ref;

		Result = "";
		if (elementNode == null) {
			throw new EElXMLError(725003, "No XML element available.");
		}

		try {
			childNode = elementNode.getFirstChild();
			while (childNode != null) {
				// text node or CDATA section
				if ((childNode.getNodeType() == 3) || (childNode.getNodeType() == 4)) {
					cdata = (TElXMLDOMCharacterData) childNode;
					unloadcdata = false;
					if (!cdata.getLoaded()) {
						cdata.reloadData(SBXMLCore.LoadAllData);
						unloadcdata = true;
					}
					ref = new String[]{Result};
					system.fpc_unicodestr_concat(ref, Result, cdata.getData());
					Result = ref[0];
					if (unloadcdata) {
						cdata.unloadData(SBXMLCore.LoadAllData);
					}
				} else if (childNode.getNodeType() == 5) {
					// entity reference
					entityName = childNode.getNodeValue();

					if (system.fpc_unicodestr_compare_equal(entityName, "apos") == 0) {
						entityText = "'";
					} else if (system.fpc_unicodestr_compare_equal(entityName, "amp") == 0) {
						entityText = "&";
					} else if (system.fpc_unicodestr_compare_equal(entityName, "lt") == 0) {
						entityText = "<";
					} else if (system.fpc_unicodestr_compare_equal(entityName, "gt") == 0) {
						entityText = ">";
					} else if (system.fpc_unicodestr_compare_equal(entityName, "quot") == 0) {
						entityText = "\"";
					} else {
						if (SBStrUtils.strToIntDef(entityName, -1) < 0) {
							ref = new String[]{entityText};
							system.fpc_unicodestr_concat_multi(ref, new String[]{"&", entityName, ";"});
							entityText = ref[0];
						} else {
							entityText = charRefToStr(SBStrUtils.strToInt(entityName));
						}
					}

					ref = new String[]{Result};
					system.fpc_unicodestr_concat(ref, Result, entityText);
					Result = ref[0];
				} else if (childNode.getNodeType() != 8) {
					// only comments may appear besides text
					throw new EElXMLError(725009, "Invalid XML element.");
				}

				childNode = childNode.getNextSibling();
			}
		} finally {
			SBUtils.releaseString(new String[]{entityName});
			SBUtils.releaseString(new String[]{entityText});
		}

		return Result;
	}

	/**
	 * Returns the first direct child element (node type 1) whose local name equals localName
	 * exactly, with namespace and prefix ignored. Deeper descendants are not searched, and a null
	 * base or no match gives null.
	 */
	public static final TElXMLDOMElement findChildElementByLocalName(TElXMLDOMElement base, String localName) {
		TElXMLDOMElement Result = null;
		TElXMLDOMNode child;

		Result = null;

		if (base == null) {
			return Result;
		}
		child = base.getFirstChild();

		while (child != null) {
			if (child.getNodeType() != 1) {
				child = child.getNextSibling();
				continue;
			}

			if (system.fpc_unicodestr_compare_equal(child.getLocalName(), localName) == 0) {
				Result = (TElXMLDOMElement) (child);
				break;
			}

			child = child.getNextSibling();
		}

		return Result;
	}

	/**
	 * Finds the first direct child element whose local name matches localName in any letter case
	 * and whose namespace URI equals nsURI. When base reports an empty URI for defaultNSPrefix, a
	 * child whose prefix equals defaultNSPrefix is also accepted, whatever its URI. Example:
	 * searching for "signature" finds a child named "Signature".
	 */
	public static final TElXMLDOMElement findChildElement(TElXMLDOMElement base, String localName, String nsURI, String defaultNSPrefix) {
		TElXMLDOMElement Result = null;
		TElXMLDOMNode curChild;
		String nsURIVal = "";
		String baseLocalName = "";

		Result = null;

		if (base == null) {
			return Result;
		}
		try {
			// The URI for defaultNSPrefix is looked up once on base rather than per child, so the
			// prefix fallback applies to all children or to none.
			nsURIVal = base.getCurrentNSURI(defaultNSPrefix);
			baseLocalName = SBStrUtils.stringToLowerInvariant(localName);

			curChild = base.getFirstChild();
			while (curChild != null) {
				if ((curChild.getNodeType() == 1) &&
						(system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(curChild.getLocalName()), baseLocalName) == 0) &&
						((system.fpc_unicodestr_compare_equal(curChild.getNamespaceURI(), nsURI) == 0) ||
								(((nsURIVal== null?0:nsURIVal.length()) == 0) &&
										(system.fpc_unicodestr_compare_equal(curChild.getPrefix(), defaultNSPrefix) == 0)))) {
					Result = (TElXMLDOMElement) (curChild);
					break;
				}

				curChild = curChild.getNextSibling();
			}

			// Returning from inside the try still runs the finally block that releases the scratch
			// strings.
			return Result;
		} finally {
			SBUtils.releaseString(new String[]{nsURIVal});
			SBUtils.releaseString(new String[]{baseLocalName});
		}
	}

	/**
	 * Passes SBXMLDefs.EmptyXMLString as the default prefix, so the prefix fallback then looks for
	 * children whose prefix equals that value.
	 */
	public static final TElXMLDOMElement findChildElement(TElXMLDOMElement base, String localName, String nsURI) {

		return findChildElement(base, localName, nsURI, SBXMLDefs.EmptyXMLString);
	}

	// depth-first search of the descendants for an element with a matching Id, ID or id attribute
	public static final TElXMLDOMNode searchElementById(IdSearchContext context, TElXMLDOMNode tempNode) {
		// The start node itself is not tested, only its descendants. Each element is tested before
		// its own subtree, and a subtree is searched before later siblings, so the first match in
		// document order wins. Attributes are read with getAttribStrings under Id, id and ID, with
		// no namespace check.
		TElXMLDOMNode Result = null;
		TElXMLDOMElement tempElem;

		Result = null;

		tempNode = tempNode.getFirstChild();
		while (tempNode != null) {
			if (tempNode.getNodeType() != 1) {
				tempNode = tempNode.getNextSibling();
				continue;
			}
			tempElem = (TElXMLDOMElement) tempNode;
			if ((system.fpc_unicodestr_compare_equal(tempElem.getAttribStrings("Id"), context.ID) == 0) ||
					(system.fpc_unicodestr_compare_equal(tempElem.getAttribStrings("id"), context.ID) == 0) ||
					(system.fpc_unicodestr_compare_equal(tempElem.getAttribStrings("ID"), context.ID) == 0)) {
				Result = tempNode;
				return Result;
			}

			// The recursive call searches this child's subtree; a non-null result ends the loop
			// and passes unchanged up the call chain, one level per depth of the tree.
			Result = searchElementById(context, tempNode);
			if (Result != null) {
				break;
			}

			tempNode = tempNode.getNextSibling();
		}
		return Result;
	}

	/**
	 * Tests the root element first, then its descendants; a null root, or an empty or null ID,
	 * gives null without any search.
	 */
	public static final TElXMLDOMElement findElementById(TElXMLDOMElement xmlDocumentElement, String ID) {
		TElXMLDOMElement Result = null;
		IdSearchContext context = new IdSearchContext();

		context.ID = ID;

		Result = null;

		if ((xmlDocumentElement != null) && ((context.ID == null ? 0 : context.ID.length()) != 0)) {
			if ((system.fpc_unicodestr_compare_equal(xmlDocumentElement.getAttribStrings("Id"), context.ID) == 0) ||
					(system.fpc_unicodestr_compare_equal(xmlDocumentElement.getAttribStrings("id"), context.ID) == 0) ||
					(system.fpc_unicodestr_compare_equal(xmlDocumentElement.getAttribStrings("ID"), context.ID) == 0)) {
				return xmlDocumentElement;
			}

			Result = (TElXMLDOMElement) searchElementById(context, xmlDocumentElement);
		}

		return Result;
	}

	// A wildcard namespace URI ('*') matches an Id, ID or id attribute in any namespace
	public static final boolean idMatch(IdNamespaceSearchContext context, TElXMLDOMElement element) {
		boolean Result = false;
		TElXMLDOMNode tempNode;

		// Walks the element's attributes in order and returns true at the first attribute node
		// (type 2) that passes three tests: its local name is one of the three spellings, its
		// namespace passes the URI test, and its value equals context.ID. The local name is what
		// is compared, so a prefixed attribute such as p:Id qualifies when its URI matches.
		for (int j = 0, stop = element.getAttributes().getCount() - 1; j <= stop; j++) {
			tempNode = element.getAttributes().getItem_2(j);
			if ((tempNode.getNodeType() == 2) &&
					((system.fpc_unicodestr_compare_equal(tempNode.getLocalName(), "Id") == 0) ||
							(system.fpc_unicodestr_compare_equal(tempNode.getLocalName(), "ID") == 0) ||
							(system.fpc_unicodestr_compare_equal(tempNode.getLocalName(), "id") == 0)) &&
					((system.fpc_unicodestr_compare_equal(tempNode.getNamespaceURI(), context.IdAttrNamespaceURI) == 0) ||
							(system.fpc_unicodestr_compare_equal(context.IdAttrNamespaceURI, "*") == 0)) &&
					(system.fpc_unicodestr_compare_equal(tempNode.getNodeValue(), context.ID) == 0)) {
				return true;
			}
		}

		return Result;
	}

	/**
	 * Searches in the same depth-first order as the IdSearchContext overload, with the
	 * namespace-aware idMatch deciding each element.
	 */
	public static final TElXMLDOMNode searchElementById(IdNamespaceSearchContext context, TElXMLDOMNode tempNode) {
		TElXMLDOMNode Result = null;

		Result = null;

		tempNode = tempNode.getFirstChild();
		while (tempNode != null) {
			if (tempNode.getNodeType() != 1) {
				tempNode = tempNode.getNextSibling();
				continue;
			}
			if (idMatch(context, (TElXMLDOMElement) tempNode)) {
				Result = tempNode;
				break;
			}

			Result = searchElementById(context, tempNode);
			if (Result != null) {
				break;
			}

			tempNode = tempNode.getNextSibling();
		}
		return Result;
	}

	/**
	 * Unlike the two-argument form, this one takes the attribute's namespace into account. An Id
	 * attribute is found only when IdAttrNamespaceURI equals its namespace URI or is the wildcard.
	 * The root is still tested before its descendants.
	 */
	public static final TElXMLDOMElement findElementById(TElXMLDOMElement xmlDocumentElement, String ID,
	                                                     String IdAttrNamespaceURI) {
		TElXMLDOMElement Result = null;
		IdNamespaceSearchContext context = new IdNamespaceSearchContext();

		context.ID = ID;
		context.IdAttrNamespaceURI = IdAttrNamespaceURI;

		Result = null;
		if ((xmlDocumentElement != null) && ((context.ID == null ? 0 : context.ID.length()) != 0)) {
			if (idMatch(context, xmlDocumentElement)) {
				return xmlDocumentElement;
			}
			Result = (TElXMLDOMElement) searchElementById(context, xmlDocumentElement);
		}

		return Result;
	}

	/// <summary>
	/// A wildcard namespace URI ('*') matches an id attribute in any namespace.
	/// </summary>
	public static final boolean idMatch(IdAttributeSearchContext context, TElXMLDOMElement element) {
		boolean Result = false;
		TElXMLDOMNode tempNode;

		// An attribute qualifies by name in one of two ways. Its local name equals a non-empty
		// context.IdLocalAttrName, or context.IdLocalAttrName is empty or passes stringEquals
		// against "Id" with the true flag and the local name is Id, ID or id. The namespace and
		// value tests then work as in the other idMatch. Example: with IdLocalAttrName "ref", only
		// attributes named ref count.
		for (int j = 0, stop = element.getAttributes().getCount() - 1; j <= stop; j++) {
			tempNode = element.getAttributes().getItem_2(j);
			if (((tempNode.getNodeType() == 2) &&
					(((!SBStrUtils.stringIsEmpty(context.IdLocalAttrName)) &&
							(system.fpc_unicodestr_compare_equal(tempNode.getLocalName(), context.IdLocalAttrName) == 0)) ||
							(((SBStrUtils.stringIsEmpty(context.IdLocalAttrName)) ||
									(SBStrUtils.stringEquals(context.IdLocalAttrName, "Id", true))) &&
									((system.fpc_unicodestr_compare_equal(tempNode.getLocalName(), "Id") == 0) ||
											(system.fpc_unicodestr_compare_equal(tempNode.getLocalName(), "ID") == 0) ||
											(system.fpc_unicodestr_compare_equal(tempNode.getLocalName(), "id") == 0)))) &&
					((system.fpc_unicodestr_compare_equal(tempNode.getNamespaceURI(), context.IdAttrNamespaceURI) == 0) ||
							(system.fpc_unicodestr_compare_equal(context.IdAttrNamespaceURI, "*") == 0))
					&&
					(system.fpc_unicodestr_compare_equal(tempNode.getNodeValue(), context.ID) == 0))) {
				return true;
			}
		}

		return Result;
	}

	/**
	 * Walks depth-first like the other searchElementById overloads, with this idMatch testing each
	 * element.
	 */
	public static final TElXMLDOMNode searchElementById(IdAttributeSearchContext context, TElXMLDOMNode tempNode) {
		TElXMLDOMNode Result = null;

		Result = null;

		tempNode = tempNode.getFirstChild();
		while (tempNode != null) {
			if (tempNode.getNodeType() != 1) {
				tempNode = tempNode.getNextSibling();
				continue;
			}
			if (idMatch(context, (TElXMLDOMElement) tempNode)) {
				Result = tempNode;
				break;
			}

			Result = searchElementById(context, tempNode);
			if (Result != null) {
				break;
			}

			tempNode = tempNode.getNextSibling();
		}
		return Result;
	}

	/**
	 * IdLocalAttrName is passed through SBXMLCore.xmlGetLocalName before matching, because idMatch
	 * compares it with attribute local names. This happens only after the null-root and empty-ID
	 * checks.
	 */
	public static final TElXMLDOMElement findElementById(TElXMLDOMElement xmlDocumentElement, String ID, String IdLocalAttrName,
	                                                     String IdAttrNamespaceURI) {
		TElXMLDOMElement Result = null;
		IdAttributeSearchContext context;

		context = new IdAttributeSearchContext();
		context.defaultIdLocalAttrName = "";
		context.ID = ID;
		context.IdAttrNamespaceURI = IdAttrNamespaceURI;

		Result = null;
		if ((xmlDocumentElement != null) && ((context.ID == null ? 0 : context.ID.length()) != 0)) {
			context.IdLocalAttrName = SBXMLCore.xmlGetLocalName(IdLocalAttrName);
			if (idMatch(context, xmlDocumentElement)) {
				return xmlDocumentElement;
			} else {
				Result = (TElXMLDOMElement) searchElementById(context, xmlDocumentElement);
			}
		}
		return Result;
	}

	// depth-first search of the descendants for an element with the given local name and namespace URI
	public static final TElXMLDOMNode searchElementByName(NameSearchContext context, TElXMLDOMNode tempNode) {
		TElXMLDOMNode Result = null;
		TElXMLDOMNode tempElem;

		Result = null;

		// tempNode itself is not tested. Local name and namespace URI must both match exactly, so
		// an element with the right name in another namespace, or in another letter case, is
		// passed over.
		tempElem = tempNode.getFirstChild();
		while (tempElem != null) {
			if (tempElem.getNodeType() != 1) {
				tempElem = tempElem.getNextSibling();
				continue;
			}
			if ((system.fpc_unicodestr_compare_equal(tempElem.getLocalName(), context.Name) == 0) &&
					(system.fpc_unicodestr_compare_equal(tempElem.getNamespaceURI(), context.NamespaceURI) == 0)) {
				Result = tempElem;
				return Result;
			}

			Result = searchElementByName(context, tempElem);
			if (Result != null) {
				break;
			}

			tempElem = tempElem.getNextSibling();
		}
		return Result;
	}

	/**
	 * Tests the root first, then its descendants; a null root, or an empty or null name, gives
	 * null without any search.
	 */
	public static final TElXMLDOMElement findElementByName(TElXMLDOMElement xmlDocumentElement, String name,
	                                                       String namespaceUri) {
		TElXMLDOMElement Result = null;
		NameSearchContext context = new NameSearchContext();

		context.NamespaceURI = namespaceUri; // URIs are case-sensitive
		context.Name = name;

		Result = null;
		if ((xmlDocumentElement != null) && ((context.Name == null ? 0 : context.Name.length()) != 0)) {
			if ((system.fpc_unicodestr_compare_equal(xmlDocumentElement.getLocalName(), context.Name) == 0) &&
					(system.fpc_unicodestr_compare_equal(xmlDocumentElement.getNamespaceURI(), context.NamespaceURI) == 0)) {
				return xmlDocumentElement;
			}
			Result = (TElXMLDOMElement) searchElementByName(context, xmlDocumentElement);
		}
		return Result;
	}

	/**
	 * Returns the Id that a same-document reference points to. An empty or null URI gives "", and
	 * a URI not starting with '#' raises EElXMLError. "#abc" gives "abc", and
	 * "#xpointer(id('abc'))" also gives "abc". Any other text after the '#' is returned as it
	 * stands, so "#" alone gives "".
	 */
	public static final String extractIdFromLocalURI(String localURI) {
		String Result = "";
		String sXPL;
		int LastIdx;

		if ((localURI == null ? 0 : localURI.length()) == 0) {
			return Result;
		}

		// localURI should start with '#'
		if (localURI.charAt(0) != '#') {
			throw new EElXMLError(725251, SXMLFailedIdExtract);
		}

		// stringSubstring counts from 1, so starting at 2 drops the '#'.
		sXPL = SBStrUtils.stringSubstring(localURI, 2);

		if (SBStrUtils.stringStartsWith(sXPL, "xpointer(id(")) {
			// "xpointer(id('test'))"

			LastIdx = SBStrUtils.stringIndexOf(sXPL, ')');

			// A string with no ')' is rejected here. The argument text starts at position 13,
			// right after the 12 characters of "xpointer(id(", and is cut at the first ')'.
			if (LastIdx < 1) {
				throw new EElXMLError(725251, SXMLFailedIdExtract);
			}

			sXPL = SBStrUtils.stringSubstring(sXPL, 13, LastIdx - 13);

			if ((sXPL == null ? 0 : sXPL.length()) == 0) {
				throw new EElXMLError(725251, SXMLFailedIdExtract);
			}

			// removing quotes
			sXPL = SBStrUtils.stringReplace(sXPL, "'", "");
			// removing \" sequences
			sXPL = SBStrUtils.stringReplace(sXPL, "\\\"", "");
		}

		Result = sXPL;

		return Result;
	}

	/**
	 * Parses like the throwing overload, but each failure returns false instead of raising, and
	 * the Id comes back in ID[0]. ID[0] is set to "" first, so a false result always leaves ""
	 * there. Example: "#abc" returns true with "abc", and "abc" returns false.
	 */
	public static final boolean extractIdFromLocalURI(String localURI, String[] ID) {
		boolean Result = false;
		String sXPL;

		ID[0] = null;
		ID[0] = "";

		if ((localURI == null ? 0 : localURI.length()) == 0) {
			return Result;
		}

		// localURI should start with '#'
		if (localURI.charAt(0) != '#') {
			return Result;
		}

		sXPL = SBStrUtils.stringSubstring(localURI, 2);

		if (SBStrUtils.stringStartsWith(sXPL, "xpointer(id(")) {
			// "xpointer(id('test'))"

			int LastIdx = SBStrUtils.stringIndexOf(sXPL, ')');

			sXPL = SBStrUtils.stringSubstring(sXPL, 13, LastIdx - 13);

			if ((sXPL == null ? 0 : sXPL.length()) == 0) {
				return Result;
			}

			// removing quotes
			sXPL = SBStrUtils.stringReplace(sXPL, "'", "");
			// removing \" sequences
			sXPL = SBStrUtils.stringReplace(sXPL, "\\\"", "");
		}

		ID[0] = sXPL;

		Result = true;
		return Result;
	}

	//// Returns element's Id. The following attributes are checked for an ID: Id, ID and id. If none of the above
	//// exists, an empty string is returned;
	public static final String getElementId(TElXMLDOMElement node) {
		String Result = "";

		if (node == null) {
			throw new EElXMLError(725003, "No XML element available.");
		}
		// Each spelling is tried only when the previous one gave an empty or null string, so an
		// attribute that is present but empty counts as absent.
		Result = node.getAttribStrings("Id");

		if ((Result == null ? 0 : Result.length()) == 0) {
			Result = node.getAttribStrings("ID");
			if ((Result == null ? 0 : Result.length()) == 0) {
				Result = node.getAttribStrings("id");
			}
		}

		return Result;
	}

	//// Sets an XML element Id. If any of the following attibutes exists: Id, ID or id, it will be used to set the
	//// element Id. Otherwise, Id attribute will be created
	public static final void setElementId(TElXMLDOMElement node, String Id) {
		if (node == null) {
			throw new EElXMLError(725003, "No XML element available.");
		}

		// Updates only the first attribute, in attribute order, that has an empty namespace URI
		// and one of the three local names, and returns right after. If none qualifies, a new "Id"
		// attribute is set through setAttribStrings, so an "Id" in some namespace is left alone
		// and an unqualified one is added beside it.
		for (int i = 0, stop = node.getAttributes().getCount() - 1; i <= stop; i++) {
			if (((node.getAttributes().getItem_2(i).getNodeType() == 2) &&
					((system.fpc_unicodestr_compare_equal(node.getAttributes().getItem_2(i).getLocalName(), "Id") == 0) ||
							(system.fpc_unicodestr_compare_equal(node.getAttributes().getItem_2(i).getLocalName(), "ID") == 0) ||
							(system.fpc_unicodestr_compare_equal(node.getAttributes().getItem_2(i).getLocalName(), "id") == 0)) &&
					(SBStrUtils.stringIsEmpty(node.getAttributes().getItem_2(i).getNamespaceURI())))) {
				node.getAttributes().getItem_2(i).setNodeValue(Id);
				return;
			}
		}

		node.setAttribStrings("Id", Id);
	}

	/// <summary>
	/// Converts an IRI string to a URI string, percent-encoding all non-ASCII UTF-8 bytes.
	/// </summary>
	public static final String convertIRIToURI(String str) {
		byte[] srcData;
		String res = "";
		String[] ref;
		// Works on the UTF-8 bytes of str. Every byte below 128 is copied as the same character,
		// including '%' and spaces. Every other byte becomes '%' plus the two hex digits from
		// intToHex. Example: "é" is the bytes 0xC3 0xA9 and comes out as two percent escapes,
		// while "a b" is returned unchanged.
		srcData = SBStrUtils.strToUTF8(str);
		try {
			for (int i = 0, stop = (srcData != null ? srcData.length : 0) - 1; i <= stop; i++) {
				if ((srcData[i] & 0xFF) < 128) {
					ref = new String[]{res};
					system.fpc_unicodestr_concat(ref, res, system.fpc_uchar_to_unicodestr((char) (srcData[i] & 0xFF)));
					res = ref[0];
				} else {
					// per RFC 3986: The URI generic syntax uses the percent-encoded UTF-8 representation
					ref = new String[]{res};
					system.fpc_unicodestr_concat_multi(ref, new String[]{res, "%",
							SBUtils.intToHex(srcData[i] & 0xFF, 2)});
					res = ref[0];
				}
			}
		} finally {
			SBUtils.releaseArray(new byte[][]{srcData});
		}
		return res;
	}

	/// <summary>
	/// Converts a URI string to an IRI string, decoding percent-escapes and valid UTF-8 sequences.
	/// </summary>
	public static final String convertURIToIRI(String str) {
		String Result = "";
		String utfStr;
		String unescaped = "";
		String res = "";
		String[] ref;
		int i, j;
		char unichr;

		// Works on the UTF-8 bytes of str, held one per char, so the positions below count bytes.
		// The first pass decodes percent escapes. The second pass checks that the bytes above 0x7F
		// form UTF-8 sequences. The bytes are then read back as UTF-8 into a Java string. Example:
		// "%C3%A9" becomes "é", while "a%2Fb" keeps its "%2F".
		utfStr = SBUtils.stringOfBytes(SBStrUtils.strToUTF8(str));
		try {
			// first pass: unescape characters that need no escaping in an IRI
			i = 1;
			// i is 1-based: charAt(i - 1) is the current char, and after a '%' charAt(i) and
			// charAt(i + 1) are the two following chars.
			while (i <= (utfStr == null ? 0 : utfStr.length())) {
				unichr = utfStr.charAt(i - 1);
				if (unichr != '%') {
					ref = new String[]{unescaped};
					system.fpc_unicodestr_concat(ref, unescaped, system.fpc_uchar_to_unicodestr(unichr));
					unescaped = ref[0];
				} else {
					// j = i + 2 is the 1-based position of the second hex digit, so j <= length
					// ensures both digits exist. Once the escape is handled, i = j and the i++ at
					// the bottom step past it.
					j = i + 2;
					if ((j <= utfStr.length()) &&
							(is_hexchar(utfStr.charAt(i))) &&
							(is_hexchar(utfStr.charAt(i + 1)))) {
						char decoded = (char) ((SBMath.hexToDecDigit(utfStr.charAt(i)) << 4) +
								SBMath.hexToDecDigit(utfStr.charAt(i + 1)));
						// A decoded value is kept as a character when it is unreserved, a space,
						// or 0x80 or above, which the UTF-8 pass then checks. Any other ASCII
						// value keeps its original three chars, including the letter case of its
						// digits. Example: "%41" becomes "A", "%20" becomes a space, and "%2F"
						// stays "%2F".
						if (!is_unreserved(decoded) && (decoded < 128) && (decoded != 32)) {
							// reserved ASCII characters stay escaped
							ref = new String[]{unescaped};
							system.fpc_unicodestr_concat_multi(ref, new String[]{unescaped,
									system.fpc_uchar_to_unicodestr(unichr),
									system.fpc_uchar_to_unicodestr(utfStr.charAt(i)),
									system.fpc_uchar_to_unicodestr(utfStr.charAt(i + 1))});
							unescaped = ref[0];
						} else {
							ref = new String[]{unescaped};
							system.fpc_unicodestr_concat(ref, unescaped, system.fpc_uchar_to_unicodestr(decoded));
							unescaped = ref[0];
						}
						i = j;
					} else {
						// a '%' not followed by two hex digits is escaped itself
						ref = new String[]{unescaped};
						system.fpc_unicodestr_concat(ref, unescaped, "%25");
						unescaped = ref[0];
					}
				}
				i++;
			}

			// second pass: keep valid UTF-8 sequences, escape other non-ASCII bytes
			i = 1;
			while (i <= (unescaped == null ? 0 : unescaped.length())) {
				unichr = unescaped.charAt(i - 1);
				// Lead bytes C2 to DF need one continuation byte, E0 to EF need two, and F0 to F4
				// need three, each continuation in 80 to BF. A matching sequence is copied whole,
				// and i skips its continuation bytes. Example: 0xC3 0xA9 is copied as a pair,
				// while a lone 0xA9 fails every branch.
				if (unichr < 128) {
					ref = new String[]{res};
					system.fpc_unicodestr_concat(ref, res, system.fpc_uchar_to_unicodestr(unichr));
					res = ref[0];
				} else if ((unichr >= 0xC2) && (unichr <= 0xDF) &&
						(i + 1 <= unescaped.length()) &&
						(unescaped.charAt(i) >= 128) && (unescaped.charAt(i) <= 0xbf)) {
					// 2 bytes
					ref = new String[]{res};
					system.fpc_unicodestr_concat_multi(ref, new String[]{res,
							system.fpc_uchar_to_unicodestr(unichr),
							system.fpc_uchar_to_unicodestr(unescaped.charAt(i))});
					res = ref[0];
					i = i + 1;
				} else if ((unichr >= 0xE0) && (unichr <= 0xEF) &&
						(i + 2 <= unescaped.length()) &&
						(unescaped.charAt(i) >= 128) && (unescaped.charAt(i) <= 0xbf) &&
						(unescaped.charAt(i + 1) >= 128) && (unescaped.charAt(i + 1) <= 0xbf)) {
					// 3 bytes
					ref = new String[]{res};
					system.fpc_unicodestr_concat_multi(ref, new String[]{res,
							system.fpc_uchar_to_unicodestr(unichr),
							system.fpc_uchar_to_unicodestr(unescaped.charAt(i)),
							system.fpc_uchar_to_unicodestr(unescaped.charAt(i + 1))});
					res = ref[0];
					i = i + 2;
				} else if ((unichr >= 0xF0) && (unichr <= 0xF4) &&
						(i + 3 <= unescaped.length()) &&
						(unescaped.charAt(i) >= 128) && (unescaped.charAt(i) <= 0xbf) &&
						(unescaped.charAt(i + 1) >= 128) && (unescaped.charAt(i + 1) <= 0xbf) &&
						(unescaped.charAt(i + 2) >= 128) && (unescaped.charAt(i + 2) <= 0xbf)) {
					// 4 bytes
					ref = new String[]{res};
					system.fpc_unicodestr_concat_multi(ref, new String[]{res,
							system.fpc_uchar_to_unicodestr(unichr),
							system.fpc_uchar_to_unicodestr(unescaped.charAt(i)),
							system.fpc_uchar_to_unicodestr(unescaped.charAt(i + 1)),
							system.fpc_uchar_to_unicodestr(unescaped.charAt(i + 2))});
					res = ref[0];
					i = i + 3;
				} else {
					// invalid utf8
					ref = new String[]{res};
					// Every byte of 0x80 or more that is not part of a checked sequence is escaped
					// again, so no unchecked byte reaches the UTF-8 conversion below.
					system.fpc_unicodestr_concat_multi(ref, new String[]{res, "%", SBUtils.intToHex(unichr, 2)});
					res = ref[0];
				}
				i++;
			}
			// res holds bytes one per char; bytesOfString and utf8ToStr turn them back into a Java
			// string.
			Result = SBStrUtils.utf8ToStr(SBUtils.bytesOfString(res));
		} finally {
			SBUtils.releaseString(new String[]{unescaped});
			SBUtils.releaseString(new String[]{res});
		}

		return Result;
	}

	/**
	 * Maps method codes 1 to 7 to their URIs, each taken from the default version of the matching
	 * SBXMLDefs entry except code 5, whose URI is a fixed literal. Any other code raises
	 * EElXMLSecurityError.
	 */
	public static final String canonicalizationMethodToURI(short value) {
		String Result = "";
		switch (value) {
			case 1:
				Result = SBXMLDefs.xmlCanonicalization.getDefaultVersion();
				break;
			case 2:
				Result = SBXMLDefs.xmlCanonicalizationWithComments.getDefaultVersion();
				break;
			case 3:
				Result = SBXMLDefs.xmlCanonicalizationExcl.getDefaultVersion();
				break;
			case 4:
				Result = SBXMLDefs.xmlCanonicalizationExclWithComments.getDefaultVersion();
				break;
			case 5:
				Result = "http://www.w3.org/2000/09/xmldsig#minimal";
				break;
			case 6:
				Result = SBXMLDefs.xmlCanonicalization_v1_1.getDefaultVersion();
				break;
			case 7:
				Result = SBXMLDefs.xmlCanonicalizationWithComments_v1_1.getDefaultVersion();
				break;
			default:
				throw new EElXMLSecurityError(725057, SXMLBadCanonicalizationMethod);
		}

		return Result;
	}

	public static final short uriToCanonicalizationMethod(String uri) {

		short Result;
		// An empty or null URI counts as code 1, and code 1 maps back to the xmlCanonicalization
		// default version rather than to "". Code 5 is matched by exact string comparison, the
		// other codes by each entry's isEqual.
		if ((uri == null ? 0 : uri.length()) == 0 || SBXMLDefs.xmlCanonicalization.isEqual(uri)) {
			Result = 1;
		} else
		if (SBXMLDefs.xmlCanonicalizationWithComments.isEqual(uri)) {
			Result = 2;
		} else
		if (SBXMLDefs.xmlCanonicalization_v1_1.isEqual(uri)) {
			Result = 6;
		} else
		if (SBXMLDefs.xmlCanonicalizationWithComments_v1_1.isEqual(uri)) {
			Result = 7;
		} else
		if (system.fpc_unicodestr_compare_equal(uri, "http://www.w3.org/2000/09/xmldsig#minimal") == 0) {
			Result = 5;
		} else
		if (SBXMLDefs.xmlCanonicalizationExcl.isEqual(uri)) {
			Result = 3;
		} else
		if (SBXMLDefs.xmlCanonicalizationExclWithComments.isEqual(uri)) {
			Result = 4;
		} else {
			throw new EElXMLSecurityError(725057, SXMLBadCanonicalizationMethod);
		}
		return Result;
	}

	/**
	 * Declares nsUri for each space-separated prefix by setting an xmlns attribute on node.
	 * "#default" sets "xmlns", and any other token sets "xmlns:token". Example: "ds #default"
	 * gives xmlns:ds and xmlns, both with the value nsUri. A null node raises EElXMLError, and
	 * null or empty prefixes set nothing.
	 */
	public static final void addPrefixes(TElXMLDOMElement node, String prefixes, String nsUri) {
		String tmp = "";

		if (node == null) {
			throw new EElXMLError(725003, "No XML element available.");
		}

		try {
			while ((prefixes == null ? 0 : prefixes.length()) > 0) {
				int i = 1;
				while ((prefixes.length() >= i) &&
						(prefixes.charAt(i - 1) != ' ')) {
					i = i + 1;
				}
				tmp = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(prefixes, 1, i - 1));
				// The remainder is trimmed, so runs of spaces between tokens are absorbed; the
				// length check below still skips a token that trims to nothing.
				prefixes = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(prefixes, i + 1));
				if ((tmp == null ? 0 : tmp.length()) != 0) {
					if (system.fpc_unicodestr_compare_equal(tmp, "#default") == 0) {
						node.setAttributeNS("", "xmlns", nsUri);
					} else {
						String[] ref = {""};
						system.fpc_unicodestr_concat(ref, "xmlns:", tmp);
						node.setAttributeNS("", ref[0], nsUri);
					}
				}
			}
		} finally {
			SBUtils.releaseString(new String[]{prefixes});
			SBUtils.releaseString(new String[]{tmp});
		}
	}

	/**
	 * With assign true, a new String with the same characters is returned, and a null src then
	 * throws NullPointerException from the StringBuilder constructor. With assign false, src
	 * itself is returned.
	 */
	public static final String xmlStringToString(String src, boolean assign) {
		if (assign) {
			return  (new StringBuilder(src)).toString();
		} else {
			return src;
		}
	}

	/// <summary>
	/// Converts date/time to an XML string (YYYY-MM-DDThh:mm:ss.sssZ).
	/// SBXMLDefs.EmptyXMLString is returned for an empty date and time.
	/// </summary>
	public static final String dateTimeToXMLString(java.util.Date value) {
		String Result = "";
		String sY = "", sM = "", sD = "", sH = "", sN = "", sS = "", sZ = "";
		String[] ref;
		int iY;
		int iM;
		int iD;
		int iH;
		int iN;
		int iS;
		int iZ;

		Result = SBXMLDefs.EmptyXMLString;

		// Fields are read through the deprecated Date getters, which use the JVM default time
		// zone, and each field is written as a fixed-width number.
		if (SBDateUtils.isEmptyDateTime(value)) {
			return Result;
		}

		try {
			// getYear counts from 1900 and getMonth from 0, hence the +1900 and +1; the 16-bit
			// masks and % 100 bound the values before padding.
			iY = ((1900 + value.getYear()) & 0xffff);
			iM = ((1 + value.getMonth()) & 0xffff);
			iD = ((value.getDate()) & 0xffff);
			iM = (iM % 100) & 0xffff;
			iD = (iD % 100) & 0xffff;

			sY = SBStrUtils.intToStr(iY);
			sM = SBStrUtils.intToStr(iM);
			sD = SBStrUtils.intToStr(iD);
			// The year is zero-padded to at least four digits; month, day, hour, minute and second
			// to two; milliseconds to three. Example: year 987 becomes "0987", and 45 ms becomes
			// "045".
			while (sY == null || sY.length() < 4) {
				ref = new String[]{sY};
				system.fpc_unicodestr_concat(ref, "0", sY);
				sY = ref[0];
			}
			if (sM != null && sM.length() == 1) {
				ref = new String[]{sM};
				system.fpc_unicodestr_concat(ref, "0", sM);
				sM = ref[0];
			}
			if (sD != null && sD.length() == 1) {
				ref = new String[]{sD};
				system.fpc_unicodestr_concat(ref, "0", sD);
				sD = ref[0];
			}
			// YYYY-MM-DD
			ref = new String[]{""};
			system.fpc_unicodestr_concat_multi(ref, new String[]{sY, "-", sM, "-", sD});
			// sY is reused to hold the whole date part, which the final concatenation extends.
			sY = ref[0];

			iH = value.getHours();
			iN = value.getMinutes();
			iS = value.getSeconds();
			iZ = getMSec(value);

			sH = SBStrUtils.intToStr(iH);
			sN = SBStrUtils.intToStr(iN);
			// Date.getSeconds may report 60 or 61 for a leap second; such values are written as
			// 59.
			if (iS > 59) {
				iS = 59;
			}
			sS = SBStrUtils.intToStr(iS);
			sZ = SBStrUtils.intToStr(iZ);
			if (sH != null && sH.length() == 1) {
				ref = new String[]{sH};
				system.fpc_unicodestr_concat(ref, "0", sH);
				sH = ref[0];
			}
			if (sN != null && sN.length() == 1) {
				ref = new String[]{sN};
				system.fpc_unicodestr_concat(ref, "0", sN);
				sN = ref[0];
			}
			if (sS != null && sS.length() == 1) {
				ref = new String[]{sS};
				system.fpc_unicodestr_concat(ref, "0", sS);
				sS = ref[0];
			}
			while (sZ == null || sZ.length() < 3) {
				ref = new String[]{sZ};
				system.fpc_unicodestr_concat(ref, "0", sZ);
				sZ = ref[0];
			}
			ref = new String[]{sY};
			system.fpc_unicodestr_concat_multi(ref, new String[]{sY, "T", sH, ":", sN, ":", sS, ".", sZ,
					"Z"});
			Result = ref[0];
			// YYYY-MM-DDThh:mm:ss.sZ
		} finally {
			// All scratch strings are released even when formatting throws.
			SBUtils.releaseString(new String[]{sY});
			SBUtils.releaseString(new String[]{sM});
			SBUtils.releaseString(new String[]{sD});
			SBUtils.releaseString(new String[]{sH});
			SBUtils.releaseString(new String[]{sN});
			SBUtils.releaseString(new String[]{sS});
			SBUtils.releaseString(new String[]{sZ});
		}

		return Result;
	}

	/// <summary>
	/// Converts date/time to an XML string in the given format with UTC ('Z') as time zone.
	/// SBXMLDefs.EmptyXMLString is returned for an empty date and time.
	/// </summary>
	public static final String dateTimeToXMLString(java.util.Date value, TSBXMLDateTimeFormat format) {

		// Delegates with a timeZone of 0, so every format that writes a time ends in "Z".
		return dateTimeToXMLString(value, format, 0);
	}

	/// <summary>
	/// Converts date/time to an XML string with a time zone shift in minutes.
	/// SBXMLDefs.EmptyXMLString is returned for an empty date and time.
	/// A time zone of 0 is written as 'Z'; SB_XML_DATETIME_SKIP_TIMEZONE omits the time zone designator.
	/// </summary>
	public static final String dateTimeToXMLString(java.util.Date value, TSBXMLDateTimeFormat format, int timeZone) {
		String Result = "";
		String sY, sM, sD, sH, sN, sS, sZ, sZD;
		String[] ref;
		int tz, ti;
		int iY;
		int iM;
		int iD;
		int iH;
		int iN;
		int iS;
		int iZ;

		Result = SBXMLDefs.EmptyXMLString;

		if (SBDateUtils.isEmptyDateTime(value)) {
			return Result;
		}

		sY = "";
		sM = "";
		sD = "";
		sH = "";
		sN = "";
		sS = "";
		sZ = "";
		sZD = "";
		try {
			iY = ((1900 + value.getYear()) & 0xffff);
			iM = ((1 + value.getMonth()) & 0xffff);
			iD = ((value.getDate()) & 0xffff);
			iM = (iM % 100) & 0xffff;
			iD = (iD % 100) & 0xffff;

			sY = SBStrUtils.intToStr(iY);
			sM = SBStrUtils.intToStr(iM);
			sD = SBStrUtils.intToStr(iD);
			while (sY == null || sY.length() < 4) {
				ref = new String[]{sY};
				system.fpc_unicodestr_concat(ref, "0", sY);
				sY = ref[0];
			}
			if (sM != null && sM.length() == 1) {
				ref = new String[]{sM};
				system.fpc_unicodestr_concat(ref, "0", sM);
				sM = ref[0];
			}
			if (sD != null && sD.length() == 1) {
				ref = new String[]{sD};
				system.fpc_unicodestr_concat(ref, "0", sD);
				sD = ref[0];
			}

			// The date-only formats return early: ordinal 0 gives "YYYY", 1 gives "YYYY-MM" and 2
			// gives "YYYY-MM-DD", with no time zone. Only the later ordinals go on to the time and
			// time zone.
			if (format.fpcOrdinal() == 0) {
				Result = sY;
				return Result;
			} else if (format.fpcOrdinal() == 1) {
				ref = new String[]{Result};
				system.fpc_unicodestr_concat_multi(ref, new String[]{sY, "-", sM});
				Result = ref[0];

				return Result;
			} else if (format.fpcOrdinal() == 2) {
				ref = new String[]{Result};
				system.fpc_unicodestr_concat_multi(ref, new String[]{sY, "-", sM, "-", sD});
				Result = ref[0];

				return Result;
			} else {
				ref = new String[]{Result};
				system.fpc_unicodestr_concat_multi(ref, new String[]{sY, "-", sM, "-", sD});
				Result = ref[0];
				// YYYY-MM-DD

				if (timeZone == 0) {
					sZD = "Z";
				} else if (timeZone == SB_XML_DATETIME_SKIP_TIMEZONE) {
					sZD = "";
				} else {
					if (timeZone >= 0) {
						sZD = "+";
					} else {
						sZD = "-";
						timeZone = -timeZone;
					}
					// Hours wrap at 24, and minutes are the remainder: -330 gives "-05:30", 90
					// gives "+01:30", and 1500 gives "+01:00".
					ti = (timeZone / 60) % 24;
					tz = timeZone % 60;
					sH = SBStrUtils.intToStr(ti);
					sZ = SBStrUtils.intToStr(tz);
					if (sH != null && sH.length() == 1) {
						ref = new String[]{sH};
						system.fpc_unicodestr_concat(ref, "0", sH);
						sH = ref[0];
					}
					if (sZ != null && sZ.length() == 1) {
						ref = new String[]{sZ};
						system.fpc_unicodestr_concat(ref, "0", sZ);
						sZ = ref[0];
					}
					ref = new String[]{sZD};
					system.fpc_unicodestr_concat_multi(ref, new String[]{sZD, sH, ":", sZ});
					sZD = ref[0];
				}

				iH = value.getHours();
				iN = value.getMinutes();
				iS = value.getSeconds();
				iZ = getMSec(value);

				sH = SBStrUtils.intToStr(iH);
				sN = SBStrUtils.intToStr(iN);
				if (iS > 59) {
					iS = 59;
				}
				sS = SBStrUtils.intToStr(iS);
				sZ = SBStrUtils.intToStr(iZ);
				if (sH != null && sH.length() == 1) {
					ref = new String[]{sH};
					system.fpc_unicodestr_concat(ref, "0", sH);
					sH = ref[0];
				}
				if (sN != null && sN.length() == 1) {
					ref = new String[]{sN};
					system.fpc_unicodestr_concat(ref, "0", sN);
					sN = ref[0];
				}
				if (sS != null && sS.length() == 1) {
					ref = new String[]{sS};
					system.fpc_unicodestr_concat(ref, "0", sS);
					sS = ref[0];
				}
				while (sZ == null || sZ.length() < 3) {
					ref = new String[]{sZ};
					system.fpc_unicodestr_concat(ref, "0", sZ);
					sZ = ref[0];
				}

				// Ordinal 3 stops after the minutes and ordinal 4 after the seconds; neither
				// writes a fraction.
				if (format.fpcOrdinal() == 3) {
					ref = new String[]{Result};
					system.fpc_unicodestr_concat_multi(ref, new String[]{Result, "T", sH, ":", sN, sZD});
					Result = ref[0];

					return Result;
				}
				if (format.fpcOrdinal() == 4) {
					ref = new String[]{Result};
					system.fpc_unicodestr_concat_multi(ref, new String[]{Result, "T", sH, ":", sN, ":", sS, sZD});
					Result = ref[0];

					return Result;
				}

				// Ordinal 5 keeps only the first of the three millisecond digits, so 45 ms is
				// written as ".0" and 987 ms as ".9". Every other ordinal reaching this point
				// writes all three digits.
				if (format.fpcOrdinal() == 5) {
					sZ = SBStrUtils.stringSubstring(sZ, 1, 1);
				}

				ref = new String[]{Result};
				system.fpc_unicodestr_concat_multi(ref, new String[]{Result, "T", sH, ":", sN, ":", sS, ".", sZ,
						sZD});
				Result = ref[0];
				// YYYY-MM-DDThh:mm:ss.s<timeZone>
			}
		} finally {
			SBUtils.releaseString(new String[]{sY});
			SBUtils.releaseString(new String[]{sM});
			SBUtils.releaseString(new String[]{sD});
			SBUtils.releaseString(new String[]{sH});
			SBUtils.releaseString(new String[]{sN});
			SBUtils.releaseString(new String[]{sS});
			SBUtils.releaseString(new String[]{sZ});
			SBUtils.releaseString(new String[]{sZD});
		}

		return Result;
	}

	/// <summary>
	/// Converts a string representation of a date and time to a date/time value.
	/// Missing month and day default to 1, missing time parts to 0.
	/// A time zone shift, if present, is converted to UTC.
	/// For an empty string an empty date is returned.
	/// </summary>
	public static final java.util.Date xmlStringToDateTime(String value) {
		java.util.Date Result;
		String g1 = ""; // the part of the string not parsed yet
		String g2 = ""; // fraction of a second
		String[] ref;
		int startPos, Y, M, D, H, N, S, Z, TZ, TZH, TZM;

		if ((value == null ? 0 : value.length()) == 0) {
			Result = SBDateUtils.emptyDateTime();
			return Result;
		}

		try {
			try {
				// Get Year
				startPos = 2;
				while ((value.length() >= startPos) &&
						(value.charAt(startPos - 1) != '-')) {
					startPos = startPos + 1;
				}
				// Each parsed field is masked to its low 16 bits, so a negative number read here
				// does not stay negative.
				Y = SBStrUtils.strToInt(SBStrUtils.stringSubstring(value, 1, startPos - 1)) & 0xffff;
				g1 = SBStrUtils.stringSubstring(value, startPos + 1);

				// Get Month
				if ((g1 == null ? 0 : g1.length()) > 0) {
					startPos = 2;
					while ((g1.length() >= startPos) &&
							(g1.charAt(startPos - 1) != '-')) {
						startPos = startPos + 1;
					}
					M = SBStrUtils.strToInt(SBStrUtils.stringSubstring(g1, 1, startPos - 1)) & 0xffff;
					g1 = SBStrUtils.stringSubstring(g1, startPos + 1);
				} else {
					M = 1;
				}

				// Get Day
				if ((g1 == null ? 0 : g1.length()) > 0) {
					// The day ends at 'T'; a string with no 'T' takes the whole remainder as the
					// day.
					startPos = 1;
					while ((g1.length() >= startPos) &&
							(g1.charAt(startPos - 1) != 'T')) {
						startPos = startPos + 1;
					}
					if (startPos > 1) {
						D = SBStrUtils.strToInt(SBStrUtils.stringSubstring(g1, 1, startPos - 1)) & 0xffff;
						g1 = SBStrUtils.stringSubstring(g1, startPos + 1);
					} else {
						D = 1;
					}
				} else {
					D = 1;
				}

				// Get Hour
				if ((g1 == null ? 0 : g1.length()) > 0) {
					startPos = 2;
					while ((g1.length() - 1 >= startPos) &&
							(g1.charAt(startPos - 1) != ':')) {
						startPos = startPos + 1;
					}
					H = SBStrUtils.strToInt(SBStrUtils.stringSubstring(g1, 1, startPos - 1)) & 0xffff;
					g1 = SBStrUtils.stringSubstring(g1, startPos + 1);
				} else {
					H = 0;
				}

				// Get Minutes
				if ((g1 == null ? 0 : g1.length()) > 0) {
					// Minutes end at ':' or where a fraction or time zone starts, and only a ':'
					// is consumed. For example, "05Z" gives 5 minutes and leaves "Z" at the head
					// of g1 for the later checks.
					startPos = 2;
					while ((g1.length() >= startPos) &&
							(g1.charAt(startPos - 1) != ':') &&
							(g1.charAt(startPos - 1) != 'Z') &&
							(g1.charAt(startPos - 1) != '+') &&
							(g1.charAt(startPos - 1) != '-') &&
							(g1.charAt(startPos - 1) != '.') &&
							(g1.charAt(startPos - 1) != ',')) {
						startPos = startPos + 1;
					}
					N = SBStrUtils.strToInt(SBStrUtils.stringSubstring(g1, 1, startPos - 1)) & 0xffff;
					// startPos past the end means the minutes ran to the end of the string and
					// nothing is left.
					if (g1.length() < startPos) {
						g1 = "";
					} else if (g1.charAt(startPos - 1) != ':') {
						g1 = SBStrUtils.stringSubstring(g1, startPos);
					} else {
						g1 = SBStrUtils.stringSubstring(g1, startPos + 1);
					}
				} else {
					N = 0;
				}

				// Get Seconds
				if ((g1 == null ? 0 : g1.length()) > 0) {
					startPos = 1;
					while ((g1.length() >= startPos) &&
							(g1.charAt(startPos - 1) != 'Z') &&
							(g1.charAt(startPos - 1) != '+') &&
							(g1.charAt(startPos - 1) != '-') &&
							(g1.charAt(startPos - 1) != '.') &&
							(g1.charAt(startPos - 1) != ',')) {
						startPos = startPos + 1;
					}
					// startPos stays 1 when g1 already starts at a designator, such as a "Z" left
					// by the minutes step; seconds then default to 0 and g1 is kept.
					if (startPos > 1) {
						S = SBStrUtils.strToInt(SBStrUtils.stringSubstring(g1, 1, startPos - 1)) & 0xffff;
						g1 = SBStrUtils.stringSubstring(g1, startPos);
					} else {
						S = 0;
					}
				} else {
					S = 0;
				}

				// Get fraction of a second
				if (((g1 == null ? 0 : g1.length()) > 0) &&
						((g1.charAt(0) == '.') || (g1.charAt(0) == ','))) {
					// The digits after '.' or ',' run to the next designator and are padded on the
					// right and cut to three to give milliseconds. ".5" becomes 500, and ".123456"
					// becomes 123. A separator with no digits gives 0 ms.
					startPos = 2;
					while ((g1.length() >= startPos) &&
							(g1.charAt(startPos - 1) != 'Z') &&
							(g1.charAt(startPos - 1) != '+') &&
							(g1.charAt(startPos - 1) != '-') &&
							(g1.charAt(startPos - 1) != '.') &&
							(g1.charAt(startPos - 1) != ',')) {
						startPos = startPos + 1;
					}
					if (startPos > 2) {
						g2 = SBStrUtils.stringSubstring(g1, 2, startPos - 2);
						g1 = SBStrUtils.stringSubstring(g1, startPos);
					} else {
						g2 = "";
					}

					// the fraction is padded or cut to milliseconds
					while ((g2 == null || g2.length() < 3)) {
						ref = new String[]{g2};
						system.fpc_unicodestr_concat(ref, g2, "0");
						g2 = ref[0];
					}

					if (g2 != null && g2.length() > 3) {
						g2 = SBStrUtils.stringSubstring(g2, 1, 3);
					}
					Z = SBStrUtils.strToInt(g2) & 0xffff;
				} else {
					g2 = "";
					Z = 0;
				}

				// The Date constructor takes the year minus 1900 and a 0-based month, hence the
				// adjustments; the value is built in the JVM default time zone.
				Y = Y - 1900;

				Result = setMSec(new java.util.Date(Y, M - 1, D, H, N, S), Z);
				// Whatever is left in g1 is the time zone. "Z" or nothing means no shift.
				// Otherwise a '+' offset is subtracted and any other sign is added. Example:
				// "+01:30" reads 01 from position 2 up to the ':' and 30 after it, then moves the
				// time back 1 hour 30 minutes.
				if (((g1 == null ? 0 : g1.length()) != 0) && (g1.charAt(0) != 'Z')) {
					// get the timezone
					TZ = 0;
					if (g1.charAt(0) == '+') {
						TZ = 1;
					}

					startPos = 3;
					while ((g1.length() >= startPos) &&
							(g1.charAt(startPos - 1) != ':')) {
						startPos = startPos + 1;
					}

					TZH = SBStrUtils.strToInt(SBStrUtils.stringSubstring(g1, 2, startPos - 2)) & 0xffff;
					TZM = SBStrUtils.strToInt(SBStrUtils.stringSubstring(g1, startPos + 1)) & 0xffff;

					if (TZ == 0) {
						Result = addHours(Result, TZH);
						Result = addMinutes(Result, TZM);
					} else {
						Result = addHours(Result, -TZH);
						Result = addMinutes(Result, -TZM);
					}
				}
			} catch (java.lang.Exception e) {
				// Any exception raised while parsing is replaced by EElXMLError naming the input;
				// the original exception is not passed on as a cause.
				throw new EElXMLError(725252,
						"Failed to parse XML date time: " + value);
			}
		} finally {
			SBUtils.releaseString(new String[]{g1});
			SBUtils.releaseString(new String[]{g2});
		}

		return Result;
	}

	/**
	 * Names the pattern each format ordinal produces in the three-argument dateTimeToXMLString.
	 * Ordinals 5 and 6 share one pattern, although 5 writes one fraction digit and 6 writes three.
	 * Ordinals outside 0 to 6 raise EElXMLError.
	 */
	public static final String dateTimeFormatToString(TSBXMLDateTimeFormat format) {
		String Result = "";
		if ((format.fpcOrdinal() == 6) || (format.fpcOrdinal() == 5)) {
			Result = "YYYY-MM-DDThh:mm:ss.sTZD";
		} else if (format.fpcOrdinal() == 2) {
			Result = "YYYY-MM-DD";
		} else if (format.fpcOrdinal() == 0) {
			Result = "YYYY";
		} else if (format.fpcOrdinal() == 1) {
			Result = "YYYY-MM";
		} else if (format.fpcOrdinal() == 3) {
			Result = "YYYY-MM-DDThh:mmTZD";
		} else if (format.fpcOrdinal() == 4) {
			Result = "YYYY-MM-DDThh:mm:ssTZD";
		} else {
			throw new EElXMLError(725253, SXMLUnsupportedDateTimeFormat);
		}
		return Result;
	}

	/// <summary>
	/// Use to properly decode a string removing xml entities (like &gt;, for example).
	/// </summary>
	public static final String decodeXMLEntities(String s) {
		String Result = null;
		int entityStart, i;

		char ch;
		String entName = "";
		int Ch;

		// Copies s while replacing each "&name;" reference: the five predefined names and "#"
		// character references. Anything else, including a number that does not parse, is copied
		// back as written. Null gives "". Example: "a&lt;b" gives "a<b", and "&#65;" gives "A".
		StringBuilder sb = new StringBuilder((s == null)? 0 : s.length());
		Result = "";
		// 1-based position of the pending '&', -1 outside of an entity
		entityStart = -1;
		try {
			for (i = 0; i <= ((s == null)? 0 : s.length()) - 1; i++) {
				ch = s.charAt(i);
				// While entityStart >= 0, every character up to the next ';' is swallowed,
				// including a second '&'. So "&a&lt;" is read as the single unknown name "a&lt"
				// and copied back unchanged.
				if (entityStart >= 0) {
					if (ch == ';') {
						// entityStart is the 1-based position of the '&', so the name starts at
						// entityStart + 1 and is i - entityStart chars long. In "a&lt;b", the '&'
						// sets entityStart to 2, the ';' is at i = 4, and the name is "lt".
						entName = SBStrUtils.stringSubstring(s, entityStart + 1, i - entityStart);
						if (system.fpc_unicodestr_compare_equal(entName, "apos") == 0) {
							sb.append('\'');
						} else if (system.fpc_unicodestr_compare_equal(entName, "amp") == 0) {
							sb.append('&');
						} else if (system.fpc_unicodestr_compare_equal(entName, "lt") == 0) {
							sb.append('<');
						} else if (system.fpc_unicodestr_compare_equal(entName, "gt") == 0) {
							sb.append('>');
						} else if (system.fpc_unicodestr_compare_equal(entName, "quot") == 0) {
							sb.append('\"');
						} else if (((entName == null)? 0 : entName.length()) <= 0 || entName.charAt(0) != '#') {
							sb.append('&').append(entName).append(';');
						} else {
							// The '#' is dropped and each 'x' becomes '$' before strToIntDef reads
							// the number; -1 marks a failure, and such a reference stays literal.
							Ch = SBStrUtils.strToIntDef(SBStrUtils.stringReplace(SBStrUtils.stringSubstring(entName, 2), "x", "$"),
									-1);
							if (Ch < 0) {
								sb.append('&').append(entName).append(';');
							} else {
								sb.append(charRefToStr(Ch));
							}
						}
						entityStart = -1;
					}
				} else {
					if (ch == '&') {
						entityStart = i + 1;
					} else {
						sb.append(ch);
					}
				}
			}
			// An '&' with no closing ';' is kept along with everything after it: the substring
			// starts at the '&' itself, so "a&b" comes back as "a&b".
			if (entityStart >= 0) {
				sb.append(SBStrUtils.stringSubstring(s, entityStart));
			}
			Result = sb.toString();
		} finally {
			SBUtils.releaseString(new String[]{entName});
		}
		return Result;
	}

	/// <summary>
	/// Use to properly encode a string in order it to be inserted into an XML text node / attribute string.
	/// </summary>
	public static final String encodeXMLEntities(String s) {
		String Result = null;
		int i;

		StringBuilder sb = new StringBuilder((s == null)? 0 : s.length());
		for (i = 0; i <= ((s == null)? 0 : s.length() ) - 1; i++) {
			// Escapes '<', '>', '"' and '&' to their predefined entities. Every char below 32, tab
			// and newline included, is written as "&#x" plus the upper-cased intToHex digits and
			// ';'. Apostrophes and all other chars are copied as they are, and null gives "".
			if (s.charAt(i) < 32) {
				// control characters are written as hexadecimal character references
				sb.append("&#x").
						append(SBStrUtils.stringToUpperInvariant(SBUtils.intToHex(s.charAt(i), 0))).
						append(';');

			} else {
				switch (s.charAt(i)) {
					case '<':
						sb.append("&lt;");
						break;
					case '>':
						sb.append("&gt;");
						break;
					case '\"':
						sb.append("&quot;");
						break;
					case '&':
						sb.append("&amp;");
						break;
					default:
						sb.append(s.charAt(i));
				}
			}
		}
		Result = sb.toString();
		return Result;
	}

	/// <summary>
	/// Extracts a signing certificate from async DC state, if present
	/// </summary>
	public static final TElX509Certificate extractSigningCertificateFromAsyncState(TElDCAsyncState state) {

		TElX509Certificate Result = null;
		byte[] cert = new byte[0];
		TElDCOperationResponseMessage msg;
		TElDCBaseMessage baseMsg;
		int Error;

		Result = null;

		if (state == null) {
			return Result;
		}

		// Returns null when state is null, when it holds no TElDCOperationResponseMessage, or when
		// that message's keys RDN has no value under SB_OID_DC_SIGNING_CERTIFICATE. Otherwise the
		// bytes are loaded into a new TElX509Certificate, which is returned to the caller.
		baseMsg = state.findMessageByType(TElDCOperationResponseMessage.class);

		if (baseMsg == null) {
			return Result;
		}

		try {
			msg = (TElDCOperationResponseMessage) baseMsg;
			cert = msg.getKeysRDN().getFirstValueByOID(
					TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE));
			if ((cert != null ? cert.length : 0) != 0) {
				Result = new TElX509Certificate(null);
				try {
					Error = Result.loadFromBufferAuto(cert, 0, cert.length, "");
					// A non-zero code from loadFromBufferAuto raises EElXMLSecurityError carrying
					// that code. On this or any other failure, the catch frees the certificate
					// before rethrowing, so a partly loaded object is never returned.
					if (Error != 0) {
						throw new EElXMLSecurityError(725790, Error, "Failed to load certificate from async state: %d", Error);
					}
				} catch (Throwable e) {
					Object[] certRef = {Result};
					SBUtils.freeAndNil(certRef);
					throw e;
				}
			}
		} finally {
			// The raw certificate bytes are released on every path, after loading has used them.
			SBUtils.releaseArray(new byte[][]{cert});
		}
		return Result;
	}

	/**
	 * Accepts 0 to 9, A to F and a to f; convertURIToIRI checks both chars after a '%' with it
	 * before hexToDecDigit converts them.
	 */
	static final boolean is_hexchar(char ch) {
		boolean Result = false;
		Result = 	((ch >= '0') && (ch <= '9')) ||
				((ch >= 'A') && (ch <= 'F'))  ||
				((ch >= 'a') && (ch <= 'f')) ;
		return Result;

	}

	/**
	 * Matches the unreserved set of RFC 3986: letters, digits, '-', '.', '_' and '~'.
	 * convertURIToIRI decodes escapes of these and keeps other ASCII escapes as written.
	 */
	static final boolean is_unreserved(char ch) {
		boolean Result = false;
		Result =  (ch == '-') ||
				(ch == '.') ||
				((ch >= '0') && (ch <= '9')) ||
				((ch >= 'A') && (ch <= 'Z')) ||
				((ch >= 'a') && (ch <= 'z')) ||
				(ch == '_') ||
				(ch == '~');
		return Result;

	}

	/**
	 * Returns src unchanged, as does the one-argument xmlStringToString.
	 */
	public static final String stringToXMLString(String src) {
		return  src;
	}

	/**
	 * Returns src itself, the same as xmlStringToString with assign false.
	 */
	public static final String xmlStringToString(String src) {
		return src;
	}

}
