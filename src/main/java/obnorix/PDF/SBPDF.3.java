package obnorix.PDF;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBInteger;

public final class SBPDF
{
	static byte[] ID_ARRAY;
	static byte[] ID_BOOLEAN;
	static byte[] ID_DICTIONARY;
	static byte[] ID_FALSE;
	static byte[] ID_INTEGER;
	static byte[] ID_NAME;
	static byte[] ID_NULL;
	static byte[] ID_REAL;
	static byte[] ID_STREAM;
	static byte[] ID_STRING;
	static byte[] ID_TRUE;
	static byte[] ID_VISITED;

	static TByteArrayConst SB_OID_DC_PDF_SIGNATURE_OFFSET = new TByteArrayConst();
	static TByteArrayConst SB_OID_DC_PDF_SIGNATURE_LENGTH = new TByteArrayConst();
	static TByteArrayConst SB_OID_DC_PDF_PRESIGNATURE_LENGTH = new TByteArrayConst();
	static short [] Helvetica_FontGlyphWidths ;
	static short [] HelveticaBold_FontGlyphWidths ;
	static short [] HelveticaOblique_FontGlyphWidths ;
	static short [] HelveticaBoldOblique_FontGlyphWidths ;
	static short [] TimesRoman_FontGlyphWidths ;
	static short [] TimesBold_FontGlyphWidths ;
	static short [] TimesItalic_FontGlyphWidths ;
	static short [] TimesBoldItalic_FontGlyphWidths ;
	static short [] GlyphNamesIdx ;
	static boolean Initialized;

	/**
	 * Reads one code point starting at the 1-based index pos and advances pos past it: by 1 for a
	 * single unit, by 2 for a valid surrogate pair. Returns 65535 for byte order marks and for a
	 * high surrogate not followed by a low one, and 0xFFFD when a high surrogate ends the string.
	 */
	final static int utf16ToUCS(String s, TSBInteger pos)
	{
		int result;
		char c = s.charAt(pos.value - 1);
		TSBInteger.plus(pos, 1).fpcDeepCopy(pos);
		//skip byte order marks: 0xFEFF and its byte-swapped form 0xFFFE
		if ((c == 0xFEFF) || (c == 0xFFFE)) {
			result = 65535;
		}
		else if ((c & 0xfc00) != 0xd800)
			result = c;
		else if (TSBInteger.greater(pos, (s == null) ? 0 : s.length()))
			result = 0xfffd;  // replacement character
		else
		{
			char c2 = s.charAt(pos.value - 1);
			TSBInteger.plus(pos, 1).fpcDeepCopy(pos);
			// A high surrogate followed by a non-low unit still consumes both units, so that
			// second unit is never decoded on its own.
			if ((c2 & 0xfc00) == 0xdc00)
				result = 0x10000 + ((c & 0x3ff) << 10) + (c2 & 0x3ff);
			else
				result = 65535;
		}
		return result;
	}

	/**
	 * Looks up a glyph name by scanning GlyphNamesIdx in ascending order of first code and stops
	 * at the first entry whose first code exceeds cUCS. Returns "" when no entry covers the code.
	 */
	final static String getGlyphNameByUCS(int cUCS)
	{
		// each index entry holds three values: first code, code count and name offset
		int c = -1;
		do
		{
			c++;
			// Entries are read as unsigned 16-bit values because the array holds short values.
			int first = GlyphNamesIdx[c * 3] & 0xffff;
			if (first > cUCS)
				return "";
			if (cUCS < first + (GlyphNamesIdx[c * 3 + 1] & 0xffff))
			{
				// The name index is the code minus the third entry value. Example: code 70 in an
				// entry whose third value is 10 gives index 60.
				int nameIdx = cUCS - (GlyphNamesIdx[c * 3 + 2] & 0xffff);
				// Indexes of 1840 and above go to the second name table, rebased to start at zero.
				return (nameIdx >= 1840) ? PDFGlyphNamesClass2.Values[nameIdx - 1840] : PDFGlyphNamesClass1.Values[nameIdx];
			}
		} while (412 > c);
		return "";
	}

	/**
	 * Returns the width of the widest line in thousandths of the font size. Lines are split on CR
	 * or LF, so a CR LF pair also resets the width. Code points returned as 65535 add no width. A
	 * null or empty string gives 0.
	 */
	public final static int getPDFTextWidth(String w, TSBPDFStandardType1Font font)
	{
		int fontMaxWidth,
        curWidth,
        c;
		short[] glyphW;
		TSBInteger pos = new TSBInteger();
		try 
		{
            fontMaxWidth = 0;
			curWidth = 0;
			int ordinal = font.fpcOrdinal();
			// These ordinals are rejected before any width is measured.
			if ((ordinal == 0) || (ordinal == 13) || (ordinal == 14))
				throw new EElPDFError("Bad parameters");
			// Fonts in this set are measured as fixed-width at 600 units per glyph.
			if (system.fpc_enumset_from_string(TSBPDFStandardType1Font.psfUnknown,"\u1248").contains(font)) 
			{
				TSBInteger.assign(1).fpcDeepCopy(pos);
				//do the simplest estimation: assume that all glyphs have the same width
				while ( TSBInteger.lower_or_equal(pos, (w == null) ? 0 : w.length()))
				{
					c = utf16ToUCS(w, pos);
					// pos has already advanced past the skipped unit, so continue cannot loop
					// forever.
					if (c == 0xFFFF)
						continue;
					if ((c == '\r') || (c == '\n')) 
					{
						if (curWidth > fontMaxWidth)
							fontMaxWidth = curWidth;
						curWidth = 0;
					} 
					else
						curWidth += 600;
				}
			} 
			else 
			{

				switch (font.fpcOrdinal()) {
					case 0:
						glyphW = new short[0];
						break;
					case 1:
						glyphW = Helvetica_FontGlyphWidths;
						break;
					case 2:
						glyphW = TimesRoman_FontGlyphWidths;
						break;
					case 4:
						glyphW = HelveticaBold_FontGlyphWidths;
						break;
					case 5:
						glyphW = TimesBold_FontGlyphWidths;
						break;
					case 7:
						glyphW = HelveticaOblique_FontGlyphWidths;
						break;
					case 8:
						glyphW = TimesItalic_FontGlyphWidths;
						break;
					case 10:
						glyphW = HelveticaBoldOblique_FontGlyphWidths;
						break;
					case 11:
						glyphW = TimesBoldItalic_FontGlyphWidths;
						break;
					default:
						glyphW = new short[0];
						break;
				}

				TSBInteger.assign(1).fpcDeepCopy(pos);

				while ( TSBInteger.lower_or_equal(pos, (w == null) ? 0 : w.length()))
				{
					c = utf16ToUCS(w, pos);
					if (c == 0xFFFF)
						continue;
					// The width is masked to 16 bits unsigned so that table values above 32767 are
					// not negative.
					int glyphWidth = getFontGlyphWidth(glyphW, c) & 0xffff;
					if ((c == '\r') || (c == '\n')) {
						if (curWidth > fontMaxWidth)
							fontMaxWidth = curWidth;
						curWidth = 0;
					} 
					else
						curWidth += glyphWidth;
				}
			}
           
		}
		finally 
		{
			// w is released in finally so that it also happens when the bad-font exception is
			// thrown.
			String[] released = new String[1];
			system.fpc_initialize_array_unicodestring(released, 0);
			released[0] = w;
			SBUtils.releaseString(released);
			w = released[0];
		}
		
		//account for the last line, which may not end with a line break
		if (curWidth > fontMaxWidth)
			fontMaxWidth = curWidth;
		return fontMaxWidth;
	}
	
	/**
	 * Scales the 1/1000 unit width to the font size. Example: 1200 units at size 10 gives 12.0.
	 */
	public final static double getPDFTextWidth(String w, double fontSize, TSBPDFStandardType1Font font)
	{
		// The division is done in float, so the result carries float precision even though the
		// method returns double.
		return (double)(fontSize * ((float)getPDFTextWidth(w, font) / (float) 1000));
	}

	/**
	 * ID_TRUE and ID_FALSE hold the same bytes as ID_INTEGER and ID_NULL, so only their context
	 * tells them apart.
	 */
	final static void internalInitialize() {
		TByteArrayConst.assign(
				SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("pdf-sig-offset@eldos.com", (short)0))).fpcDeepCopy(SB_OID_DC_PDF_SIGNATURE_OFFSET);
		TByteArrayConst.assign(
				SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("pdf-sig-length@eldos.com", (short)0))).fpcDeepCopy(SB_OID_DC_PDF_SIGNATURE_LENGTH);
		TByteArrayConst.assign(
				SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("pdf-presig-length@eldos.com", (short)0))).fpcDeepCopy(SB_OID_DC_PDF_PRESIGNATURE_LENGTH);

		ID_NULL=SBBufferUtils.getByteArrayFromByte(((byte) (0)));
		ID_INTEGER=SBBufferUtils.getByteArrayFromByte(((byte) (1)));
		ID_REAL=SBBufferUtils.getByteArrayFromByte(((byte) (2)));
		ID_BOOLEAN=SBBufferUtils.getByteArrayFromByte(((byte) (3)));
		ID_NAME=SBBufferUtils.getByteArrayFromByte(((byte) (4)));
		ID_STRING=SBBufferUtils.getByteArrayFromByte(((byte) (5)));
		ID_DICTIONARY=SBBufferUtils.getByteArrayFromByte(((byte) (6)));
		ID_ARRAY=SBBufferUtils.getByteArrayFromByte(((byte) (7)));
		ID_STREAM=SBBufferUtils.getByteArrayFromByte(((byte) (8)));
		ID_TRUE=SBBufferUtils.getByteArrayFromByte(((byte) (1)));
		ID_FALSE=SBBufferUtils.getByteArrayFromByte(((byte) (0)));
		// -1 written as a little-endian DWord gives four 0xFF bytes.
		ID_VISITED=SBBufferUtils.getByteArrayFromDWordLE(-1);
		initializeSecurityHandlers();
		initializeEncodingHandlers();
	}

	/**
	 * Each ID array is passed to releaseArray through a one-element holder, and whatever the
	 * holder holds afterwards is stored back in the field.
	 */
	final static void internalFinalize() {
		finalizeSecurityHandlers();
		finalizeEncodingHandlers();
		byte[][] nullHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(nullHolder,0);
		nullHolder[0] = ID_NULL;
		SBUtils.releaseArray(nullHolder);
		byte[] id_null = nullHolder[0];
		ID_NULL=id_null;
		byte[][] integerHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(integerHolder,0);
		integerHolder[0] = ID_INTEGER;
		SBUtils.releaseArray(integerHolder);
		byte[] id_integer = integerHolder[0];
		ID_INTEGER=id_integer;
		byte[][] realHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(realHolder,0);
		realHolder[0] = ID_REAL;
		SBUtils.releaseArray(realHolder);
		byte[] id_real = realHolder[0];
		ID_REAL=id_real;
		byte[][] booleanHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(booleanHolder,0);
		booleanHolder[0] = ID_BOOLEAN;
		SBUtils.releaseArray(booleanHolder);
		byte[] id_boolean = booleanHolder[0];
		ID_BOOLEAN=id_boolean;
		byte[][] nameHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(nameHolder,0);
		nameHolder[0] = ID_NAME;
		SBUtils.releaseArray(nameHolder);
		byte[] id_name = nameHolder[0];
		ID_NAME=id_name;
		byte[][] stringHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(stringHolder,0);
		stringHolder[0] = ID_STRING;
		SBUtils.releaseArray(stringHolder);
		byte[] id_string = stringHolder[0];
		ID_STRING=id_string;
		byte[][] dictionaryHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(dictionaryHolder,0);
		dictionaryHolder[0] = ID_DICTIONARY;
		SBUtils.releaseArray(dictionaryHolder);
		byte[] id_dictionary = dictionaryHolder[0];
		ID_DICTIONARY=id_dictionary;
		byte[][] arrayHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(arrayHolder,0);
		arrayHolder[0] = ID_ARRAY;
		SBUtils.releaseArray(arrayHolder);
		byte[] id_array = arrayHolder[0];
		ID_ARRAY=id_array;
		byte[][] streamHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(streamHolder,0);
		streamHolder[0] = ID_STREAM;
		SBUtils.releaseArray(streamHolder);
		byte[] id_stream = streamHolder[0];
		ID_STREAM=id_stream;
		byte[][] trueHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(trueHolder,0);
		trueHolder[0] = ID_TRUE;
		SBUtils.releaseArray(trueHolder);
		byte[] id_true = trueHolder[0];
		ID_TRUE=id_true;
		byte[][] falseHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(falseHolder,0);
		falseHolder[0] = ID_FALSE;
		SBUtils.releaseArray(falseHolder);
		byte[] id_false = falseHolder[0];
		ID_FALSE=id_false;
		byte[][] visitedHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(visitedHolder,0);
		visitedHolder[0] = ID_VISITED;
		SBUtils.releaseArray(visitedHolder);
		byte[] id_visited = visitedHolder[0];
		ID_VISITED=id_visited;
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_PDF_SIGNATURE_OFFSET);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_PDF_SIGNATURE_LENGTH);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_OID_DC_PDF_PRESIGNATURE_LENGTH);
	}

	/**
	 * Runs internalInitialize at most once. The flag is set before the call, so a failed
	 * initialization is not retried, and the check is not synchronized.
	 */
	public final static void initialize()
	{
		if (!Initialized)
		{
			Initialized = true;
			internalInitialize();
		}
	}

	private static final void finalizeModule()
	{
		internalFinalize();
	}

}
