/*
 * Static helpers for building and reading ASN.1 tag content. They cover tag-id constants and their
 * display names, encoding and decoding of INTEGER, BOOLEAN and string content on TElASN1SimpleTag
 * objects, and building a tag-plus-length header. formatAttributeValue wraps raw bytes in a single
 * tag, and unformatAttributeValue parses such bytes back into content and tag id; both size their
 * output with two calls to saveToBuffer. The public static G_ fields are process-wide settings
 * whose defaults are assigned in the static initializer. The tag info factory is created lazily
 * under the global lock.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

final public class SBASN1Tree
{
	public static boolean G_ASN1CopyBuffers;
	/**
	 * Defaults to 16384, assigned in the static initializer.
	 */
	static int SB_ASN1SP_TMP_BUFFER_LENGTH;
	public static boolean G_ASN1UseGlobalTagCache;
	/**
	 * Defaults to 256 in the static initializer.
	 */
	public static int G_MaxASN1TreeDepth;
	/**
	 * Defaults to 0x2000000 (33554432 bytes) in the static initializer.
	 */
	public static int G_MaxASN1BufferLength;
	final static String SInvalidASN1SimpleTagExpected = "Invalid ASN.1 record: simple tag expected, constrained found";
	final static String SInvalidASN1ConstrainedTagExpected = "Invalid ASN.1 record: constrained tag expected, simple found";
	final static String SEndOfStream = "End of stream reached";
	final static String SInvalidASN1InconsistentStructure = "Inconsistent ASN.1 structure";
	final static String SCantModifyReadOnlyTag = "Cannot modify a read-only tag";
	final static String SMaxTreeDepthExceeded = "Max ASN.1 tree depth exceeded";
	final static String SMaxBufferLengthExceeded = "Max ASN.1 buffer length exceeded";
	final static String SStackIsEmpty = "Undefined length tag stack is empty";
	/**
	 * Bit 0x20 marks a constructed encoding, so SEQUENCE (0x30) and SET (0x31) are the universal
	 * ids 0x10 and 0x11 with this bit set.
	 */
	final public static byte SB_ASN1_CONSTRAINED_FLAG = (byte)32;
	final public static byte SB_ASN1_BOOLEAN = (byte)1;
	final public static byte SB_ASN1_INTEGER = (byte)2;
	final public static byte SB_ASN1_BITSTRING = (byte)3;
	final public static byte SB_ASN1_OCTETSTRING = (byte)4;
	final public static byte SB_ASN1_NULL = (byte)5;
	final public static byte SB_ASN1_OBJECT = (byte)6;
	final public static byte SB_ASN1_REAL = (byte)9;
	final public static byte SB_ASN1_ENUMERATED = (byte)0xa;
	final public static byte SB_ASN1_UTF8STRING = (byte)0xc;
	final public static byte SB_ASN1_NUMERICSTR = (byte)0x12;
	final public static byte SB_ASN1_PRINTABLESTRING = (byte)0x13;
	public final static byte SB_ASN1_TELETEXSTRING = (byte)0x14 /*--- Alias for T61String ---*/;
	final public static byte SB_ASN1_T61STRING = (byte)0x14;
	final public static byte SB_ASN1_VIDEOTEXSTRING = (byte)0x15;
	final public static byte SB_ASN1_IA5STRING = (byte)0x16;
	final public static byte SB_ASN1_UTCTIME = (byte)0x17;
	final public static byte SB_ASN1_GENERALIZEDTIME = (byte)0x18;
	final public static byte SB_ASN1_GRAPHICSTRING = (byte)0x19;
	final public static byte SB_ASN1_VISIBLESTRING = (byte)0x1a;
	final public static byte SB_ASN1_GENERALSTRING = (byte)0x1b;
	final public static byte SB_ASN1_UNIVERSALSTRING = (byte)0x1c;
	final public static byte SB_ASN1_BMPSTRING = (byte)0x1e;
	final public static byte SB_ASN1_SEQUENCE = (byte)0x30;
	public final static byte SB_ASN1_SET = (byte)0x31;

	/**
	 * Context-specific primitive tags 0x80 | n for n from 0 to 9.
	 */
	public final static byte SB_ASN1_A0_PRIMITIVE = (byte)0x80;
	public final static byte SB_ASN1_A1_PRIMITIVE = (byte)0x81;
	public final static byte SB_ASN1_A2_PRIMITIVE = (byte)0x82;
	public final static byte SB_ASN1_A3_PRIMITIVE = (byte)0x83;
	public final static byte SB_ASN1_A4_PRIMITIVE = (byte)0x84;
	public final static byte SB_ASN1_A5_PRIMITIVE = (byte)0x85;
	public final static byte SB_ASN1_A6_PRIMITIVE = (byte)0x86;
	public final static byte SB_ASN1_A7_PRIMITIVE = (byte)0x87;
	public final static byte SB_ASN1_A8_PRIMITIVE = (byte)0x88;
	public final static byte SB_ASN1_A9_PRIMITIVE = (byte)0x89;

	/**
	 * Context-specific constructed tags 0x80 | 0x20 | n; getTagDisplayName gives the same name as
	 * the matching primitive tag.
	 */
	public final static byte SB_ASN1_A0 = (byte)0xa0;
	public final static byte SB_ASN1_A1 = (byte)0xa1;
	public final static byte SB_ASN1_A2 = (byte)0xa2;
	public final static byte SB_ASN1_A3 = (byte)0xa3;
	public final static byte SB_ASN1_A4 = (byte)0xa4;
	public final static byte SB_ASN1_A5 = (byte)0xa5;
	public final static byte SB_ASN1_A6 = (byte)0xa6;
	public final static byte SB_ASN1_A7 = (byte)0xa7;
	public final static byte SB_ASN1_A8 = (byte)0xa8;
	public final static byte SB_ASN1_A9 = (byte)0xa9;

	/**
	 * Largest signed 64-bit value.
	 */
	static long SB_ASN1_MAXINT64 = 0x7fffffffffffffffL;
	/**
	 * Created on first use by asn1TagInfoFactory and shared by all later callers.
	 */
	static TElASN1TagInfoFactory G_ASN1TagInfoFactory;
	
	final static String SUnknownPath = "Unknown/disallowed ASN.1 path";
	final static String SUnsupportedPathFormat = "Unsupported path format";
	final static String SUnsupportedOperationRead = "Unsupported operation: read";
	final static String SCantReturnAsyncDataInOnePassMode = "Cannot return data asynchronously in one-pass mode";
	final static String SProcessingTerminated = "Processing terminated";

	/// <devdoc>
	/// Converts the given tag id to its display name
	/// </devdoc>
	/// <param name="tagid">
	/// Tag id to convert
	/// </param>
	/// <returns>
	/// Tag display name in case of success, '*' for -1 values and '[hh]' in case of unrecognized tags
	/// </returns>
	public final static String getTagDisplayName(int tagid)
	{
		String result;
        switch (tagid)
		{
			// -1 is the only id that returns here directly; it yields "*", which
			// getTagByDisplayName does not map back and answers with -1.
			case -1:
				result = "*";
				return result;
			case 1:
				result = "BOOLEAN";
				break;
			case 2:
				result = "INTEGER";
				break;
			case 3:
				result = "BIT STRING";
				break;
			case 4:
				result = "OCTET STRING";
				break;
			case 5:
				result = "NULL";
				break;
			case 6:
				result = "OBJECT";
				break;
			case 9:
				result = "REAL";
				break;
			case 10:
				result = "ENUMERATED";
				break;
			case 12:
				result = "UTF8STRING";
				break;
			case 18:
				result = "NUMERICSTRING";
				break;
			case 19:
				result = "PRINTABLESTRING";
				break;
			case 20:
				result = "T61STRING";
				break;
			case 21:
				result = "VIDEOTEXSTRING";
				break;
			case 22:
				result = "IA5STRING";
				break;
			case 23:
				result = "UTCTIME";
				break;
			case 24:
				result = "GENERALIZEDTIME";
				break;
			case 25:
				result = "GRAPHICSTRING";
				break;
			case 26:
				result = "VISIBLESTRING";
				break;
			case 27:
				result = "GENERALSTRING";
				break;
			case 28:
				result = "UNIVERSALSTRING";
				break;
			case 30:
				result = "BMPSTRING";
				break;
			case 48:
				result = "SEQUENCE";
				break;
			case 49:
				result = "SET";
				break;
			// The constructed and primitive forms share one name, so the mapping cannot
			// round-trip: 0x80 gives "cont [ 0 ]", which getTagByDisplayName turns into 160
			// (0xa0).
			case 0xa0:
			case 0x80:
				result = "cont [ 0 ]";
				break;
			case 0xa1:
			case 0x81:
				result = "cont [ 1 ]";
				break;
			case 0xa2:
			case 0x82:
				result = "cont [ 2 ]";
				break;
			case 0xa3:
			case 0x83:
				result = "cont [ 3 ]";
				break;
			case 0xa4:
			case 0x84:
				result = "cont [ 4 ]";
				break;
			case 0xa5:
			case 0x85:
				result = "cont [ 5 ]";
				break;
			case 0xa6:
			case 0x86:
				result = "cont [ 6 ]";
				break;
			case 0xa7:
			case 0x87:
				result = "cont [ 7 ]";
				break;
			case 0xa8:
			case 0x88:
				result = "cont [ 8 ]";
				break;
			case 0xa9:
			case 0x89:
				result = "cont [ 9 ]";
				break;
			default:
				// Any id with no case, for example 7, is formatted by SBUtils.intToHex with width
				// 2 and put in square brackets.
				result = SBUtils.intToHex(tagid, 2);
				result = "[" + result + "]";
				break;
		}
        return result;
	}

	/// <devdoc>
	/// Converts the given tag display name to its tag id
	/// </devdoc>
	/// <param name="tagidentifier">
	/// Tag display name to convert
	/// </param>
	/// <returns>
	/// Tag id in case of success, -1 in case of unrecognized tags
	/// </returns>
	public final static int getTagByDisplayName(String tagidentifier)
	{
		// Tests the names in order with SBStrUtils.stringEquals, and the first match wins. The
		// "cont [ n ]" names always give the constructed id 160 + n. Bracketed hex forms from
		// getTagDisplayName, "*" and any other unknown text give -1.
		return SBStrUtils.stringEquals(tagidentifier, "BOOLEAN")?
			1 : SBStrUtils.stringEquals(tagidentifier, "INTEGER")?
			2 : SBStrUtils.stringEquals(tagidentifier, "BIT STRING")?
			3 : SBStrUtils.stringEquals(tagidentifier, "OCTET STRING")?
			4 : SBStrUtils.stringEquals(tagidentifier, "NULL")?
			5 : SBStrUtils.stringEquals(tagidentifier, "OBJECT")?
			6 : SBStrUtils.stringEquals(tagidentifier, "REAL")?
			9 : SBStrUtils.stringEquals(tagidentifier, "ENUMERATED")?
			10 : SBStrUtils.stringEquals(tagidentifier, "UTF8STRING")?
			12 : SBStrUtils.stringEquals(tagidentifier, "NUMERICSTRING")?
			18 : SBStrUtils.stringEquals(tagidentifier, "PRINTABLESTRING")?
			19 : SBStrUtils.stringEquals(tagidentifier, "T61STRING")?
			20 : SBStrUtils.stringEquals(tagidentifier, "VIDEOTEXSTRING")?
			21 : SBStrUtils.stringEquals(tagidentifier, "IA5STRING")?
			22 : SBStrUtils.stringEquals(tagidentifier, "UTCTIME")?
			23 : SBStrUtils.stringEquals(tagidentifier, "GENERALIZEDTIME")?
			24 : SBStrUtils.stringEquals(tagidentifier, "GRAPHICSTRING")?
			25 : SBStrUtils.stringEquals(tagidentifier, "VISIBLESTRING")?
			26 : SBStrUtils.stringEquals(tagidentifier, "GENERALSTRING")?
			27 : SBStrUtils.stringEquals(tagidentifier, "UNIVERSALSTRING")?
			28 : SBStrUtils.stringEquals(tagidentifier, "BMPSTRING")?
			30 : SBStrUtils.stringEquals(tagidentifier, "SEQUENCE")?
			48 : SBStrUtils.stringEquals(tagidentifier, "SET")?
			49 : SBStrUtils.stringEquals(tagidentifier, "cont [ 0 ]")?
			160 : SBStrUtils.stringEquals(tagidentifier, "cont [ 1 ]")?
			161 : SBStrUtils.stringEquals(tagidentifier, "cont [ 2 ]")?
			162 : SBStrUtils.stringEquals(tagidentifier, "cont [ 3 ]")?
			163 : SBStrUtils.stringEquals(tagidentifier, "cont [ 4 ]")?
			164 : SBStrUtils.stringEquals(tagidentifier, "cont [ 5 ]")?
			165 : SBStrUtils.stringEquals(tagidentifier, "cont [ 6 ]")?
			166 : SBStrUtils.stringEquals(tagidentifier, "cont [ 7 ]")?
			167 : SBStrUtils.stringEquals(tagidentifier, "cont [ 8 ]")?
			168 : SBStrUtils.stringEquals(tagidentifier, "cont [ 9 ]")?
			169 : -1;
	}

	public final static TElASN1TagInfoFactory asn1TagInfoFactory()
	{
		TElASN1TagInfoFactory result;
        // The first check avoids the lock once the factory exists. The second check, under the
        // lock, stops two threads that both saw null from each creating and registering an
        // instance.
        if (SBASN1Tree.G_ASN1TagInfoFactory == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (SBASN1Tree.G_ASN1TagInfoFactory == null)
				{
					G_ASN1TagInfoFactory = new  TElASN1TagInfoFactory();
					// Registers the new factory with SBUtils under id 121.
					SBUtils.registerGlobalObject(G_ASN1TagInfoFactory, 121, null);
				}
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		result = G_ASN1TagInfoFactory;
		return result;
	}

	/**
	 * Stores d as an unsigned big-endian INTEGER. d must hold at least one byte, because d[0] is
	 * read first. If that byte has its high bit set, a 0x00 is put in front so the value reads as
	 * positive: {0x80, 0x01} becomes {0x00, 0x80, 0x01}.
	 */
	public final static void asymWriteInteger(TElASN1SimpleTag tag, byte[] d)
	{
		byte[] mbuf;
        mbuf = new byte[0];
		try
		{
			if (((d[0]) & 0xff) < 128)
			{
				mbuf = SBBufferUtils.newByteArray((d != null)?d.length : 0);
				SBBufferUtils.sbMove(d, 0, mbuf, 0, (d != null)?d.length : 0);
			}
			else
			{
				mbuf = SBBufferUtils.newByteArray(1 + ((d != null)?d.length : 0));
				mbuf[0] = (byte)0;
				SBBufferUtils.sbMove(d, 0, mbuf, 1, (d != null)?d.length : 0);
			}
			tag.setTagId(SBASN1Tree.SB_ASN1_INTEGER);
			tag.setContent(mbuf);
		}
		finally
		{
			// The local buffer is released in finally, so this also happens when setTagId or
			// setContent throws.
			byte[][] mbufRef = {mbuf};
			SBUtils.releaseArray(mbufRef);
			mbuf = mbufRef[0];
		}
	}

	/**
	 * Builds the value from the end of the content, putting the byte i places from the end at bit
	 * 8*i: {0x01, 0x02} gives 258. There is no sign extension, so {0xFF} gives 255, not -1. Null
	 * or empty content gives 0.
	 */
	public final static int asn1ReadInteger(TElASN1SimpleTag tag)
	{
		int result;
		byte[] data;
		data = tag.getContent();
		try
		{
			int vlen;
			vlen = (data != null)?data.length : 0;
			result = 0;
			int i, mlen;
			mlen = 5;
			i = 0;
			while ((vlen > 0) && (i < mlen))
			{
				vlen--;
				result |= ((data[vlen]) & 0xff) << (8 * (i));
				i++;
			}
			return result;
		}
		finally
		{
			byte[][] dataRef = {data};
			SBUtils.releaseArray(dataRef);
			data = dataRef[0];
		}
	}

	/**
	 * Uses at most the last eight content bytes and ignores any bytes before them. A nine-byte
	 * content with a leading 0x00 sign byte therefore yields its low 64 bits. Shorter content is
	 * not sign-extended, so {0xFF} gives 255.
	 */
	public final static long asn1ReadInteger64(TElASN1SimpleTag tag)
	{
		long result;
		byte[] data;
		data = tag.getContent();
		int vlen;
		vlen = (data != null)?data.length : 0;
		result = 0;
		int i, mlen;
		mlen = 8;
		i = 0;
		while ((vlen > 0) && (i < mlen))
		{
			vlen--;
			result |= ((long)(data[vlen] & 0xff)) << (8 * (i));
			i++;
		}
		{
			byte[][] dataRef = {data};
			SBUtils.releaseArray(dataRef);
			data = dataRef[0];
		}
		return result;
	}

	/**
	 * Parses buffer as a list of top-level tags and returns content only when there is exactly one
	 * tag and it is primitive. In every other case, including a failed parse, it returns an empty
	 * array and leaves tagid[0] at 0. tagid must have at least one element.
	 */
	public final static byte[] asn1ReadSimpleValue(byte[] buffer, int[] tagid)
	{
		byte[] result;
        TElASN1ConstrainedTag t;
		tagid[0] = 0;
        result = SBUtils.emptyArray();
        t = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (t.loadFromBuffer(buffer, false))
			{
				if ((t.getCount() == 1) && (!t.getField(0).getIsConstrained()))
				{
					result = ((TElASN1SimpleTag)t.getField(0)).getContent();
					// Masking with 0xff turns the byte id into the range 0 to 255, so context tags
					// such as 0x80 come back as 128, not a negative number.
					tagid[0] = t.getField(0).getTagId() & 0xff;
				}
			}
		}
		finally
		{
			{
				Object[] stmpvar = {t};
                // The temporary container is freed in finally, whether the parse succeeded or
                // threw.
                SBUtils.freeAndNil(stmpvar);
                t = (TElASN1ConstrainedTag)stmpvar[0];
            }
        }
		return result;
	}

	public final static boolean asn1ReadBoolean(TElASN1SimpleTag tag)
	{
		boolean result;
		byte[] data;
		data = tag.getContent();
		try
		{
			// Only a single 0xFF byte reads as true. Any other non-zero byte such as 0x01 reads as
			// false, and so does null or empty content. This is the value asn1WriteBoolean writes
			// for true.
			result = (data != null) && ((data != null)?data.length : 0) == 1 && ((data[0]) & 0xff) == 255;
			return result;
		}
		finally
		{
			byte[][] dataRef = {data};
			SBUtils.releaseArray(dataRef);
			data = dataRef[0];
		}
	}

	public final static String asn1ReadString(byte[] buffer, int tagid)
	{
		String result;
		byte[] mbuf;
        SBUtils.emptyArray();
		// tagid is compared with the byte constants as plain ints, so callers should pass the
		// unmasked small universal ids such as 0x0c.
		switch (tagid)
		{
		case SB_ASN1_UTF8STRING:
			result = SBUtils.getStringUTF8(buffer, 0, (buffer != null)?buffer.length : 0);
			break;
		case SB_ASN1_NUMERICSTR:
		case SB_ASN1_PRINTABLESTRING:
		case SB_ASN1_IA5STRING:
		case SB_ASN1_VISIBLESTRING:
			// These types are decoded with one character per byte through SBUtils.stringOfBytes.
			result = SBUtils.stringOfBytes(buffer);
			break;
		case SB_ASN1_UNIVERSALSTRING:
			// Bytes FF FE 00 00 at the start are the UTF-32 little-endian byte-order mark, so the
			// whole buffer is decoded as little-endian with the mark still present.
			if ((buffer != null) && ((buffer != null)?buffer.length : 0) >= 4 && ((buffer[0]) & 0xff) == 255 && ((buffer[1]) & 0xff) == 254 && ((buffer[2]) & 0xff) == 0 && ((buffer[3]) & 0xff) == 0)
			{
				result = SBUtils.getStringUTF32LE(buffer, 0, (buffer != null)?buffer.length : 0);
			}
			else
			{
				// no little-endian BOM: the data is big-endian, swap it to little-endian
				mbuf = SBBufferUtils.cloneArray(buffer);
				byte[][] mbufRef = {mbuf};
				SBUtils.swapBigEndianDWords(mbufRef);
				mbuf = mbufRef[0];
				result = SBUtils.getStringUTF32LE(mbuf, 0, (mbuf != null)?mbuf.length : 0);
			}
			// Removes a leading U+FEFF whichever branch ran. A big-endian mark 00 00 FE FF, once
			// swapped, also lands here.
			if (result != null && result.length() > 0 && result.charAt(0) == (char)0xfeff)
				result = SBStrUtils.stringRemove(result, 1, 1);
			break;
		case SB_ASN1_BMPSTRING:
			// FE FF means big-endian and FF FE means little-endian, and both marks are skipped by
			// starting at offset 2. With no mark the buffer is read as big-endian from offset 0.
			if ((buffer != null) && ((buffer != null)?buffer.length : 0) >= 2 && ((buffer[0]) & 0xff) == 254 && ((buffer[1]) & 0xff) == 255)
				result = SBUtils.getStringUTF16BE(buffer, 2, ((buffer != null)?buffer.length : 0) - 2);
			else if ((buffer != null) && ((buffer != null)?buffer.length : 0) >= 2 && ((buffer[0]) & 0xff) == 255 && ((buffer[1]) & 0xff) == 254)
				result = SBUtils.getStringUTF16LE(buffer, 2, ((buffer != null)?buffer.length : 0) - 2);
			else
				result = SBUtils.getStringUTF16BE(buffer, 0, (buffer != null)?buffer.length : 0);
			break;
		default:
			// T61String, any other id not listed above, and unknown ids are decoded byte per
			// character.
			result = SBUtils.stringOfBytes(buffer);
		}
		return result;
	}

	/**
	 * Writes one content byte: 0x00 for false, or 0xFF for true, which is the only true value
	 * asn1ReadBoolean accepts.
	 */
	public final static void asn1WriteBoolean(TElASN1SimpleTag tag, boolean value)
	{
		byte[] content;
		tag.setTagId(SBASN1Tree.SB_ASN1_BOOLEAN);
		if (!value)
			content = SBBufferUtils.getByteArrayFromByte((byte)0);
		else
			content = SBBufferUtils.getByteArrayFromByte((byte)-1);
		tag.setContent(content);
		byte[][] contentRef = {content};
		SBUtils.releaseArray(contentRef);
		content = contentRef[0];
	}

	/**
	 * Writes value big-endian with leading zero bytes removed. 5 gives {0x05}; 128 gives 00 00 00
	 * 80 trimmed to {0x00, 0x80}; 0 gives {0x00}.
	 */
	public final static void asn1WriteInteger(TElASN1SimpleTag tag, int value)
	{
		byte[] mbuf;
        mbuf = new byte[0];
		try
		{
			int offset, i, vlen;
			tag.setTagId(SBASN1Tree.SB_ASN1_INTEGER);
			if (value != 0)
			{
				offset = 0;
				vlen = 4;
				// As ints, 0xffffffff is -1, and flipping bit 31 makes the left side non-negative
				// only when value is negative. So negative values get a leading 0x00 and are
				// written as their unsigned 32-bit value: -1 becomes 00 FF FF FF FF.
				if ((0x80000000 ^ value) > 0xffffffff)
				{
					offset = 1;
					vlen++;
				}
				mbuf = new byte[vlen];
				if (offset == 1)
					mbuf[0] = 0;
				SBBufferUtils.writeDWordToByteArrayBE(value, mbuf, offset);
				// skip leading zero bytes, keeping one if the next byte has its high bit set
				i = offset;
				// Because value is non-zero, at least one byte is non-zero, so the loop stops
				// before vlen and mbuf[i] below is in range.
				for (int stop = vlen; i < stop; i++)
				{
					if (((mbuf[i]) & 0xff) != 0)
                        break;
				}
				// When the first non-zero byte has its high bit set, one zero byte is kept in
				// front. For negative values this steps back to the added 0x00 at index 0.
				if (((mbuf[i]) & 0xff) >= 128)
                    i--;
				// Copies only when there is something to trim. The full-width buffer is released
				// once the shorter copy replaces it.
				if (offset < i)
				{
					{
						Object stmpvar;
                        stmpvar = SBBufferUtils.cloneArray(mbuf, i, vlen - i);
                        byte[][] oldRef = {mbuf};
                        SBUtils.releaseArray(oldRef);
                        mbuf = (byte[])stmpvar;
                    }
                }
			}
			else
			{
				mbuf = new byte[1];
				mbuf[0] = (byte)0;
			}
			tag.setContent(mbuf);
		}
		finally
		{
			byte[][] mbufRef = {mbuf};
			SBUtils.releaseArray(mbufRef);
			mbuf = mbufRef[0];
		}
	}

	/**
	 * Same as asn1WriteInteger for 64 bits. 128 gives {0x00, 0x80}; 0 gives {0x00}.
	 */
	public final static void asn1WriteInteger64(TElASN1SimpleTag tag, long value)
	{
		byte[] mbuf;
        mbuf = new byte[0];
		try
		{
			int offset, i, vlen;
			tag.setTagId(SBASN1Tree.SB_ASN1_INTEGER);
			if (value != 0)
			{
				offset = 0;
				vlen = 8;
				// A top byte of 0x80 or more means value is negative. It is then written as its
				// unsigned 64-bit value with a leading 0x00, so -1L becomes 00 followed by eight
				// FF bytes.
				if (((value >>> 56) & 0xff) >= 128)
				{
					offset = 1;
					vlen++;
				}
				mbuf = SBBufferUtils.newByteArray(vlen);
				if (offset == 1)
					mbuf[0] = (byte)0;
				SBBufferUtils.writeInt64ToByteArrayBE(value, mbuf, offset);
				// skip leading zero bytes, keeping one if the next byte has its high bit set
				i = offset;
				// value is non-zero, so the loop breaks before vlen and mbuf[i] stays in range.
				for (int stop = vlen; i < stop; i++)
				{
					if (((mbuf[i]) & 0xff) != 0)
                        break;
				}
				if (((mbuf[i]) & 0xff) >= 128)
                    i--;
				if (offset < i)
				{
					{
						Object stmpvar;
                        stmpvar = SBBufferUtils.cloneArray(mbuf, i, vlen - i);
                        byte[][] oldRef = {mbuf};
                        SBUtils.releaseArray(oldRef);
                        mbuf = (byte[])stmpvar;
                    }
                }
			}
			else
			{
				mbuf = new byte[1];
				mbuf[0] = (byte)0;
			}
			tag.setContent(mbuf);
		}
		finally
		{
			byte[][] mbufRef = {mbuf};
			SBUtils.releaseArray(mbufRef);
			mbuf = mbufRef[0];
		}
	}

	/**
	 * Builds the tag byte followed by the length field; only the low eight bits of tagid are kept.
	 * Lengths up to 127 take the two-byte short form, so length 5 gives {tag, 0x05}.
	 */
	public final static byte[] asn1WriteTagAndLength(int tagid, long length)
	{
		byte[] result;
		int i, l;
		long k;
		result = new byte[0];
		l = 1;
		// l becomes 1 plus the number of bytes needed for length. For 300 (0x012C) the loop runs
		// twice, giving l = 3.
		if (length > 127)
		{
			k = length;
			while (k > 0)
			{
				k = (k >>> 8);
				l++;
			}
		}
		{
			Object stmpvar;
			stmpvar = new byte[1+l];
			// Allocates 1 + l bytes: the tag byte, one byte for the length-of-length, and l - 1
			// length bytes.
			result = (byte[])system.fpc_setlength_dynarr_generic(result, stmpvar, false, true);
		}
		result[0] = (byte)tagid;
		if (l != 1)
		{
			// 127 + l equals 0x80 | (l - 1), the number of length bytes that follow. For 300 this
			// is 0x82.
			result[1] = (byte)(127 + l);
			if (l >= 2)
			{
				i = 1;
				// Writes the length big-endian at indexes 2 to l. For 300 this gives 0x01 and then
				// 0x2C, so the full result is {tag, 0x82, 0x01, 0x2C}.
				do
				{
					i++;
					result[i] = (byte)((length >>> (8 * (l - i))));
				}
				while (!(l <= i));
			}
		}
		else
			result[1] = (byte)length;
		return result;
	}

	/**
	 * Wraps value in one simple tag with id tag, keeping only the low byte, and returns the bytes
	 * that saveToBuffer produces for that tag.
	 */
	public final static byte[] formatAttributeValue(int tag, byte[] value)
	{
		byte[] result;
		byte[] mbuf;
		TElASN1SimpleTag t;
        result = new byte[0];
        t = TElASN1SimpleTag.createInstance();
		try
		{
			int vlen;
			t.setTagId((byte)tag);
			t.setContent(value);
			mbuf = new byte[0];
			mbuf = (byte[])system.fpc_setlength_dynarr_generic(mbuf, new byte[0], false, true);
			// first pass with an empty buffer obtains the required size
			{
				byte[][] bufRef = {mbuf};
				int[] sizeRef = {0};
				t.saveToBuffer(bufRef, sizeRef);
				mbuf = bufRef[0];
				vlen = sizeRef[0];
			}
			{
				// Sizes the buffer to the length reported by the first pass before the second save
				// fills it.
				Object stmpvar;
				stmpvar = new byte[vlen];
				mbuf = (byte[])system.fpc_setlength_dynarr_generic(mbuf, stmpvar, false, true);
			}
			{
				byte[][] bufRef = {mbuf};
				int[] sizeRef = {vlen};
				t.saveToBuffer(bufRef, sizeRef);
				mbuf = bufRef[0];
				vlen = sizeRef[0];
			}
			{
				// Trims the buffer to the size the second save reports.
				Object stmpvar;
				stmpvar = new byte[vlen];
				mbuf = (byte[])system.fpc_setlength_dynarr_generic(mbuf, stmpvar, false, true);
			}
			result = mbuf;
		}
		finally
		{
			{
				Object[] stmpvar = {t};
                // The temporary tag is freed in finally, including when a save throws.
                SBUtils.freeAndNil(stmpvar);
                t = (TElASN1SimpleTag)stmpvar[0];
            }
        }
		return result;
	}

	/**
	 * Parses value and returns the serialized form of its first top-level tag only, with header
	 * writing turned off. tag[0] receives that tag's id masked to 0 to 255. Any further top-level
	 * tags are ignored.
	 */
	public final static byte[] unformatAttributeValue(byte[] value, int[] tag)
	{
		byte[] result;
        byte[] mbuf;
        TElASN1ConstrainedTag t;
        result = new byte[0];
        tag[0] = 0;
        t = TElASN1ConstrainedTag.createInstance();
		try
		{
			int vlen;
			// When parsing fails or finds no tags, value is returned as a copy of the input with
			// tag[0] = 0, so the caller still gets the bytes.
			if (!t.loadFromBuffer(value, false))
			{
				result = SBBufferUtils.cloneArray(value);
				tag[0] = 0;
			}
			else
			{
				if (t.getCount() <= 0)
				{
					result = SBBufferUtils.cloneArray(value);
					tag[0] = 0;
				}
				else
				{
					// Header writing is turned off before both saves, so the size pass and the
					// fill pass agree on the length.
					t.getField(0).setWriteHeader(false);
					mbuf = new byte[0];
					mbuf = (byte[])system.fpc_setlength_dynarr_generic(mbuf, new byte[0], false, true);
					// first pass with an empty buffer obtains the required size
					{
						byte[][] bufRef = {mbuf};
						int[] sizeRef = {0};
						t.getField(0).saveToBuffer(bufRef, sizeRef);
						mbuf = bufRef[0];
						vlen = sizeRef[0];
					}
					{
						Object stmpvar;
						stmpvar = new byte[vlen];
						mbuf = (byte[])system.fpc_setlength_dynarr_generic(mbuf, stmpvar, false, true);
					}
					{
						byte[][] bufRef = {mbuf};
						int[] sizeRef = {vlen};
						t.getField(0).saveToBuffer(bufRef, sizeRef);
						mbuf = bufRef[0];
						vlen = sizeRef[0];
					}
					{
						Object stmpvar;
						// Trims to the size the second save reports, as formatAttributeValue does.
						stmpvar = new byte[vlen];
						mbuf = (byte[])system.fpc_setlength_dynarr_generic(mbuf, stmpvar, false, true);
					}
					result = mbuf;
					tag[0] = t.getField(0).getTagId() & 0xff;
				}
			}
		}
		finally
		{
			{
				Object[] stmpvar = {t};
                SBUtils.freeAndNil(stmpvar);
                t = (TElASN1ConstrainedTag)stmpvar[0];
            }
        }
		return result;
	}

	static
	{
		// Default values for the shared settings, assigned once when the class is loaded.
		SBASN1Tree.SB_ASN1SP_TMP_BUFFER_LENGTH = 16384;
		SBASN1Tree.G_ASN1UseGlobalTagCache = true;
		SBASN1Tree.G_MaxASN1TreeDepth = 256;
		SBASN1Tree.G_MaxASN1BufferLength = 0x2000000;
	}
}
