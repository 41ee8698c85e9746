package obnorix.PDF;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFFile extends TObject
{
    // Reads an optional cross-reference table and the trailer up to %%EOF, keeping the raw bytes as the section data.
    public static final TElPDFXRef readXref(ParseState ps, boolean hasXrefTable) 
    {
        // Work buffer that addB grows as needed; p always tracks its used length.
        byte[] buf = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[128], false, true);
        TElPDFXRef result;
        result = null;
        byte[] t = new byte[0];
        try
        {

            int p;
            // With no table, "trailer" is written to the buffer without being read, because the
            // caller has already consumed that keyword from the stream.
            if (!hasXrefTable)
            {
                byte[][] bufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = buf;
                int[] posRef = {0};
                SBPDFCore.addB(bufRef, posRef, SBUtils.bytesOfString("trailer"));
                buf = bufRef[0];
                p = posRef[0];
            }
            else
            {

                byte[][] bufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = buf;
                int[] posRef = {0};
                SBPDFCore.addB(bufRef, posRef, SBUtils.bytesOfString("xref"));
                buf = bufRef[0];
                p = posRef[0];
                byte[][] bufRef1 = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef1, 0);
                bufRef1[0] = buf;
                SBPDFCore.addB(bufRef1, posRef, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
                buf = bufRef1[0];
                p = posRef[0];
                while (true)
                {
                    t = getWhile(ps, new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}), true, null);
                    // Any token that is not an integer ends the subsection loop; that token is
                    // expected to be the "trailer" keyword checked after the loop.
                    if (SBStrUtils.strToIntDef(SBUtils.stringOfBytes(t), -1) == -1)
                        break;
                    byte[][] bufRef2 = new byte[1][];
                    system.fpc_initialize_array_dynarr(bufRef2, 0);
                    bufRef2[0] = buf;
                    int[] posRef1 = new int[1];
                    int[] posRef2 = new int[1];
                    int[] posRef3 = new int[1];
                    int[] posRef4 = {p};
                    SBPDFCore.addB(bufRef2, posRef4, t);
                    buf = bufRef2[0];
                    posRef3[0] = posRef4[0];
                    byte[][] bufRef3 = new byte[1][];
                    system.fpc_initialize_array_dynarr(bufRef3, 0);
                    bufRef3[0] = buf;
                    SBPDFCore.addB(bufRef3, posRef3, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
                    buf = bufRef3[0];
                    posRef2[0] = posRef3[0];
                    t = getWhile(ps, new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}), true, null);
                    byte[][] bufRef4 = new byte[1][];
                    system.fpc_initialize_array_dynarr(bufRef4, 0);
                    bufRef4[0] = buf;
                    SBPDFCore.addB(bufRef4, posRef2, t);
                    buf = bufRef4[0];
                    posRef1[0] = posRef2[0];
                    byte[][] bufRef5 = new byte[1][];
                    system.fpc_initialize_array_dynarr(bufRef5, 0);
                    bufRef5[0] = buf;
                    SBPDFCore.addB(bufRef5, posRef1, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
                    buf = bufRef5[0];
                    p = posRef1[0];
                    // The second number of a subsection header is its entry count. Each entry is
                    // copied as one line, so a count of 3 reads three lines; a negative or
                    // non-numeric count is rejected.
                    int h = SBStrUtils.strToIntDef(SBUtils.stringOfBytes(t), -1);
                    if (h < 0)
                        throw new EElPDFParseError(720901, "Invalid reference table");
                    // Entries are taken line by line without checking their 20-byte layout, so the
                    // stored data keeps them exactly as read.
                    for (; h > 0; h--)
                    {
                        byte[][] bufRef6 = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef6, 0);
                        bufRef6[0] = buf;
                        int[] posRef5 = new int[1];
                        int[] posRef6 = {p};
                        SBPDFCore.addB(bufRef6, posRef6, getWhile(ps, new fcnd(SBPDFCore.class, "cndNeol", new Class[]{byte.class}), true, null));
                        buf = bufRef6[0];
                        posRef5[0] = posRef6[0];
                        byte[][] bufRef7 = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef7, 0);
                        bufRef7[0] = buf;
                        SBPDFCore.addB(bufRef7, posRef5, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
                        buf = bufRef7[0];
                        p = posRef5[0];
                    }
                }
                // The last token read is trimmed before the comparison, so trailing whitespace
                // after "trailer" does not make the table invalid.
                byte[][] bufRef2 = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef2, 0);
                bufRef2[0] = t;
                SBPDFUtils.trimArray(bufRef2);
                t = bufRef2[0];
                if (!SBBufferUtils.compareMem(t, SBUtils.bytesOfString("trailer")))
                    throw new EElPDFParseError(720901, "Invalid reference table");
                byte[][] bufRef3 = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef3, 0);
                bufRef3[0] = buf;
                int[] posRef1 = {p};
                SBPDFCore.addB(bufRef3, posRef1, t);
                buf = bufRef3[0];
                p = posRef1[0];
            }
            byte[][] bufRef1 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef1, 0);
            bufRef1[0] = buf;
            int[] posRef = {p};
            SBPDFCore.addB(bufRef1, posRef, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
            buf = bufRef1[0];
            p = posRef[0];
            // Steps back one byte so read1Obj starts at the character the whitespace scan stopped
            // on, which getWhile has already consumed.
            ps.f.setPosition(ps.f.getPosition() - 1L);
            TElPDFObject o = ps.owner.read1Obj(ps.f);
            if (o == null)
                throw new EElPDFParseError(720901, "Invalid reference table");
            if (!(o instanceof TElPDFDictionary))
                throw new EElPDFParseError(720901, "Invalid reference table");
            // Advances past the character that ends the trailer dictionary, so the following
            // whitespace scan starts after it.
            readNextChar(ps);
            byte[][] bufRef8 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef8, 0);
            bufRef8[0] = buf;
            int[] posRef8 = new int[1];
            int[] posRef9 = new int[1];
            int[] posRef10 = {p};
            // The trailer is copied back from the parsed object's data and its trailing bytes, not
            // from the stream, so the stored section reflects what read1Obj consumed.
            SBPDFCore.addB(bufRef8, posRef10, o.getData());
            buf = bufRef8[0];
            posRef9[0] = posRef10[0];
            byte[][] bufRef9 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef9, 0);
            bufRef9[0] = buf;
            SBPDFCore.addB(bufRef9, posRef9, o.getAfter());
            buf = bufRef9[0];
            posRef8[0] = posRef9[0];
            byte[][] bufRef10 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef10, 0);
            bufRef10[0] = buf;
            SBPDFCore.addB(bufRef10, posRef8, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
            buf = bufRef10[0];
            p = posRef8[0];
            // Tokens between the trailer and startxref are skipped and left out of the buffer. At
            // end of file the loop stops, and the last token read is stored even if it is not
            // startxref.
            do
            {
                getWhile(ps, new fcnd(SBPDFCore.class, "cndSpsDelims", new Class[]{byte.class}), true, null);
                t = getWhile(ps, new fcnd(SBPDFCore.class, "cndNsps", new Class[]{byte.class}), true, null);
                byte[][] bufRef5 = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef5, 0);
                bufRef5[0] = t;
                SBPDFUtils.trimArray(bufRef5);
                t = bufRef5[0];
            }
            while (!ps.eof && !SBBufferUtils.compareMem(t, SBPDFCore.PDF_CONST_ARR_STARTXREF));
            byte[][] bufRef2 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef2, 0);
            bufRef2[0] = buf;
            int[] posRef1 = new int[1];
            int[] posRef2 = new int[1];
            int[] posRef3 = new int[1];
            int[] posRef4 = {p};
            SBPDFCore.addB(bufRef2, posRef4, t);
            buf = bufRef2[0];
            posRef3[0] = posRef4[0];
            byte[][] bufRef3 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef3, 0);
            bufRef3[0] = buf;
            SBPDFCore.addB(bufRef3, posRef3, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
            buf = bufRef3[0];
            posRef2[0] = posRef3[0];
            byte[][] bufRef4 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef4, 0);
            bufRef4[0] = buf;
            // The line after startxref, holding the byte offset, is copied unparsed.
            SBPDFCore.addB(bufRef4, posRef2, getWhile(ps, new fcnd(SBPDFCore.class, "cndNeol", new Class[]{byte.class}), true, null));
            buf = bufRef4[0];
            posRef1[0] = posRef2[0];
            byte[][] bufRef5 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef5, 0);
            bufRef5[0] = buf;
            SBPDFCore.addB(bufRef5, posRef1, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
            buf = bufRef5[0];
            p = posRef1[0];
            // The position is saved before the %%EOF line is read, so the stream can be rewound to
            // just after the marker.
            long pp = ps.f.getPosition();
            t = getWhile(ps, new fcnd(SBPDFCore.class, "cndNeol", new Class[]{byte.class}), true, null);
            // A line that starts with %%EOF and runs on without a line break is cut after the
            // marker. The stream is rewound to just past the five bytes, and a normalized
            // "%%EOF\r\n" is stored in place of the run-on line.
            if (SBBufferUtils.compareMem(t, 0, SBUtils.bytesOfString("%%EOF"), 0, 5) && (t != null) && (t.length > 5))
            {
                ps.f.setPosition(pp + 5L);
                byte[][] bufRef7 = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef7, 0);
                bufRef7[0] = buf;
                int[] posRef7 = {p};
                SBPDFCore.addB(bufRef7, posRef7, SBUtils.bytesOfString("%%EOF\r\n"));
                buf = bufRef7[0];
                p = posRef7[0];
            }
            else
            {
                byte[][] bufRef6 = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef6, 0);
                bufRef6[0] = buf;
                int[] posRef6 = new int[1];
                int[] posRef7 = {p};
                SBPDFCore.addB(bufRef6, posRef7, t);
                buf = bufRef6[0];
                posRef6[0] = posRef7[0];
                byte[][] bufRef7 = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef7, 0);
                bufRef7[0] = buf;
                SBPDFCore.addB(bufRef7, posRef6, getWhile(ps, new fcnd(SBPDFCore.class, "cndSps", new Class[]{byte.class}), true, null));
                buf = bufRef7[0];
                p = posRef6[0];
            }
            // The trailer dictionary and the raw section bytes are stored together, so the section
            // can be written out again as read.
            result = new TElPDFXRef(ps.owner);
            result.setTrailer((TElPDFDictionary) o);
            byte[][] bufRef6 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef6, 0);
            bufRef6[0] = buf;
            // p is the number of bytes filled; normB presumably cuts the 128-byte working buffer
            // down to that length.
            byte[] persistentRef = SBPDFCore.normB(bufRef6, p);
            buf = bufRef6[0];
            result.setData(persistentRef);
            return result;

        }
        finally
        {
            byte[][] bufRef1 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef1, 0);
            bufRef1[0] = t;
            SBUtils.releaseArray(bufRef1);
            byte[] bufRef2 = bufRef1[0];
            byte[][] bufRef3 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef3, 0);
            bufRef3[0] = buf;
            SBUtils.releaseArray(bufRef3);
            byte[] bufRef4 = bufRef3[0];
        }
    }

    // Consumes the rest of a byte order mark: UTF-8 (EF BB BF), UTF-16BE (FE FF) or UTF-16LE (FF FE).
    public static final void readBOM(ParseState ps, byte c0) 
    {
        // The first BOM byte has already been read by the caller. Only 0xEF, 0xFE and 0xFF lead to
        // a valid mark; any other value throws.
        int position = c0 & 0xFF;
        if (position >= 0xEF)
        {
            // Offset from 0xEF: 0x0F means 0xFE and 0x10 means 0xFF. The second test subtracts
            // 0x0F again and checks for 1.
            int position1 = position - 0xEF & 0xFF;
            if (position == 0xEF)
            {
                readNextChar(ps);
                // A BOM cut short by end of file is treated as an unexpected character, the same
                // as a wrong byte.
                if (ps.eof || ((ps.c[0] & 0xFF) != 0xBB))
                    throw new EElPDFParseError(720912, "Unexpected character");
                readNextChar(ps);
                if (ps.eof || ((ps.c[0] & 0xFF) != 0xBF))
                    throw new EElPDFParseError(720912, "Unexpected character");
            }
            else if (position1 == 0x0F)
            {
                readNextChar(ps);
                if (ps.eof || ((ps.c[0] & 0xFF) != 0xFF))
                    throw new EElPDFParseError(720912, "Unexpected character");
            }
            else if ((position1 - 0x0F & 0xFF) == 0x01)
            {
                readNextChar(ps);
                if (ps.eof || ((ps.c[0] & 0xFF) != 0xFE))
                    throw new EElPDFParseError(720912, "Unexpected character");
            }
            else
                throw new EElPDFParseError(720912, "Unexpected character");
        }
        else
            throw new EElPDFParseError(720912, "Unexpected character");
    }

}
