/*
 * Decodes an XML byte stream into UTF-16 chars and encodes chars back into a charset, through a
 * TElXMLBufferingStream wrapper that holds the caller's stream. Reading goes nextChar then
 * nextBlock. Blocks of up to 4096 bytes are decoded by fCharset into a 65536-slot window indexed
 * by byte offset from fBufferOffset. Each slot stores the stream position that follows its char,
 * so fCachedPosition walks from char to char. Writing turns chars into code points with the UTF-16
 * charset, then into fCharset output in fConvBuffer, which is flushed to the wrapper after each
 * write. Static detect and getCodec pick a subclass from a byte-order mark, a leading '<' or a
 * name, and migrateTo hands the stream and read position to another codec.
 */
package obnorix.XML;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.IPlCharset;
import obnorix.Base.IPlConvBuffer;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBChSConv;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TPlConvBuffer;
import obnorix.Base.TPlUTF16;
import obnorix.Base.TPlWideStringStream;

public class TElXMLCodec extends TObject
{
    /**
     * Charset of the document; it must be non-null before nextChar or any write, as those
     * dereference it.
     */
    protected IPlCharset fCharset;
    protected IPlConvBuffer fConvBuffer;
    /**
     * Same object as fWideCharset, kept as its concrete type for convertWideCharToUCS.
     */
    protected TPlUTF16 fWideCharsetObj;
    protected IPlCharset fWideCharset;
    protected IPlConvBuffer fWideConvBuffer;
    protected TPlWideStringStream fWideStream;
    protected TElStream fStream;
    /**
     * Whether this codec owns the stream inside the wrapper: Destroy frees that stream only then,
     * and migrateTo passes the flag on.
     */
    protected boolean fMyStream;
    protected boolean FWriteBOM;
    protected String FCustomName;
    /**
     * Decoded window, allocated on the first nextChar with 65537 slots; slot n holds the char
     * whose bytes start at fBufferOffset + n, so slots inside a multi-byte char stay unused.
     */
    protected char[] fBuffer;
    /**
     * Stream byte position that slot 0 of the window stands for.
     */
    protected long fBufferOffset;
    /**
     * For each slot, the stream position just after its char, which nextChar copies into
     * fCachedPosition; -1 marks a slot not decoded.
     */
    protected long[] fBufferPositions;
    /**
     * Current read position in bytes, kept apart from the wrapper's own position; nextBlock moves
     * the wrapper to it before reading.
     */
    protected long fCachedPosition;
    /**
     * Byte position reached by the last decode; getSEOF compares it with fCachedPosition.
     */
    protected long fCachedSize;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Builds a codec with no stream and no charset; setStream(null) leaves fMyStream false.
     */
    public TElXMLCodec() {
        fCharset = null;
        fConvBuffer = new TPlConvBuffer();
        TPlUTF16 local = new TPlUTF16();
        fWideCharset = local;
        fWideCharsetObj = local;
        fWideConvBuffer = new TPlConvBuffer();
        fWideStream = new TPlWideStringStream();
        fStream = new TElXMLBufferingStream();
        fMyStream = true;
        FWriteBOM = true;
        FCustomName = "";
        fWideCharset.setBuffer(fWideConvBuffer);
        setStream(null);
        fBuffer = new char[0];
        fBufferPositions = new long[0];
    }

    /**
     * fMyStream is set true before setStream, so a non-null stream becomes owned and is freed by
     * Destroy, while null clears ownership.
     */
    public TElXMLCodec(TElStream stream) {
        fCharset = null;
        fConvBuffer = new TPlConvBuffer();
        TPlUTF16 local = new TPlUTF16();
        fWideCharset = local;
        fWideCharsetObj = local;
        fWideConvBuffer = new TPlConvBuffer();
        fWideStream = new TPlWideStringStream();
        fStream = new TElXMLBufferingStream();
        fMyStream = true;
        FWriteBOM = true;
        FCustomName = "";
        fWideCharset.setBuffer(fWideConvBuffer);
        setStream(stream);
        fBuffer = new char[0];
        fBufferPositions = new long[0];
    }

    /**
     * Flushes pending output first so buffered bytes reach the inner stream before it may be
     * freed; the inner stream is freed only if owned, the wrapper whenever present.
     */
    @Override
    public void Destroy() {
        if (fStream != null) {
            ((TElXMLBufferingStream) fStream).flush();
            if (fMyStream) {
                Object[] args = {((TElXMLBufferingStream) fStream).fStream};
                SBUtils.freeAndNil(args);
                ((TElXMLBufferingStream) fStream).fStream = (TElStream) args[0];
            }
            Object[] args1 = {fStream};
            SBUtils.freeAndNil(args1);
            fStream = (TElStream) args1[0];
        }
        Object[] args2 = {fWideStream};
        SBUtils.freeAndNil(args2);
        fWideStream = (TPlWideStringStream) args2[0];
        fWideCharset = null;
        fWideCharsetObj = null;
        fWideConvBuffer = null;
        fCharset = null;
        fConvBuffer = null;
        char[][] bufferHolder = new char[1][];
        system.fpc_initialize_array_dynarr(bufferHolder, 0);
        bufferHolder[0] = fBuffer;
        SBUtils.releaseArray(bufferHolder);
        fBuffer = bufferHolder[0];
        long[][] positionsHolder = new long[1][];
        system.fpc_initialize_array_dynarr(positionsHolder, 0);
        positionsHolder[0] = fBufferPositions;
        SBUtils.releaseArray(positionsHolder);
        fBufferPositions = positionsHolder[0];
        super.Destroy();
    }

    /**
     * Pushes anything the wrapper still holds to the inner stream.
     */
    public final void flush() {
        if (fStream != null) {
            ((TElXMLBufferingStream) fStream).flush();
        }
    }

    /**
     * A non-empty custom name wins over the charset's name; with neither, the custom name (empty
     * or null) is returned.
     */
    protected String getCharsetName() {
        if (((FCustomName == null ? 0 : FCustomName.length()) <= 0) && (fCharset != null)) {
            return fCharset.getName();
        } else {
            return FCustomName;
        }
    }

    protected final void setCharsetName(String value) {
        IPlCharset charset = SBChSConv.createCharset(value);
        // The new charset is bound to fConvBuffer, the buffer the write methods flush to the
        // stream.
        charset.setBuffer(fConvBuffer);
        fCharset = charset;
    }

    /**
     * Decodes up to 4096 bytes from fCachedPosition into the window. The window is first moved or
     * reset when the position lies before it or 61440 or more bytes into it, and left as is
     * otherwise.
     */
    protected final void nextBlock() {
        byte[] buffer = new byte[]{};
        long pos = fCachedPosition;
        long offset = fBufferOffset;
        int lDiff = (int) (pos - offset);
        if ((lDiff < 0) || (lDiff + 4096 >= 65536)) {
            // the requested position left the decoded window: shift the window or restart it
            int lStart = 8192;
            // Reached for lDiff < 0 or lDiff >= 65536; otherwise 61440 <= lDiff < 65536 and the
            // window slides by 57344.
            if ((lDiff + 4096 < 65536) || (lDiff >= 65536)) {
                // Before the window or at least 69632 (65536 + 4096) past it: nothing is kept and
                // the window restarts at pos, e.g. lDiff 70000 gives fBufferOffset = pos and every
                // slot cleared.
                if ((lDiff < 65536) || (lDiff >= 69632)) {
                    fBufferOffset = pos;
                    lStart = 0;
                } else {
                    // For 65536 <= lDiff < 69632 the window slides by 61440 and keeps its last
                    // 4096 slots at the front; the move arguments are slot counts times element
                    // size (61440 × 2 = 122880, 4096 × 2 = 8192, 61440 × 8 = 491520, 4096 × 8 =
                    // 32768).
                    fBufferOffset = offset + 61440;
                    SBBufferUtils.sbMove(fBuffer, 122880, fBuffer, 0, 8192);
                    SBBufferUtils.sbMove(fBufferPositions, 491520, fBufferPositions, 0, 32768);
                    lStart = 4096;
                }
            } else {
                // For 61440 <= lDiff < 65536 the window slides by 57344 and keeps its last 8192
                // slots, so pos lands at index 4096..8191; e.g. lDiff 62000 becomes 4656.
                fBufferOffset = offset + 57344;
                SBBufferUtils.sbMove(fBuffer, 114688, fBuffer, 0, 16384);
                SBBufferUtils.sbMove(fBufferPositions, 458752, fBufferPositions, 0, 65536);
            }
            // mark the slots that were not kept as not yet decoded
            if (lStart <= 65535) {
                // Starts one below lStart because the do-while increments first, clearing slots
                // lStart through 65535.
                int i = lStart - 1;
                do {
                    ++i;
                    fBufferPositions[i] = -1;
                } while (i != 65535);
            }
        }
        // Reading always starts at the requested byte position, whatever the wrapper's position
        // is.
        fStream.setPosition(fCachedPosition);
        buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[4096], false, true);
        try {
            int l = fStream.read(buffer, 0, buffer != null ? buffer.length : 0);
            if (l > 0) {
                boolean eof = ((TElXMLBufferingStream) fStream).getEndOfFile();
                int i = 0;
                while (l > 0) {
                    int[] ucsHolder = new int[1];
                    // k is the number of bytes consumed for one code point, which comes back in
                    // ucs.
                    int k = fCharset.convertBufferToUCS(buffer, i, l, eof, ucsHolder);
                    int ucs = ucsHolder[0];
                    // An undecodable sequence (nothing consumed, code 65533) is an error only at
                    // the first char of the block, and only if the stream is at end or more than
                    // 16 bytes remain; elsewhere the loop stops and a later call meets it as the
                    // first char.
                    if ((k == 0) && (ucs == 65533) && ((fCachedPosition == pos) && (eof || (l > 16)))) {
                        throw new EElXMLEncodingError(725022, (int) (i + fCachedPosition), "Invalid character at position: %d", (int) (i + fCachedPosition));
                    }
                    // Unconsumed bytes are decoded by a later block, which restarts at the first
                    // slot still marked -1.
                    if (k <= 0) {
                        break;
                    }
                    long d = fBufferOffset;
                    // The slot index is taken from the char's start before pos moves past it.
                    lDiff = (int) (pos - d);
                    pos += k;
                    i += k;
                    l -= k;
                    // A code point of 65535 consumes its bytes but is given no slot.
                    if (ucs != 65535) {
                        // Stops at slot 65534 so a surrogate pair's second unit still fits in the
                        // window.
                        if (lDiff > 65534) {
                            break;
                        }
                        if ((ucs &0xFFFF0000) != 0) {
                            // characters outside the BMP are stored as a surrogate pair
                            int su = ucs - 0x00010000;
                            // Example: U+1F600 gives su = 0xF600, high unit 0xD800 + 0x3D = 0xD83D
                            // and low unit 0xDC00 + 0x200 = 0xDE00.
                            fBuffer[lDiff] = (char) ((su >> 10 & 0x3FF) + 0xD800);
                            fBuffer[lDiff + 1] = (char) ((su &0x3FF) + 0xDC00);
                            // The high unit points one byte into the character, at the slot of the
                            // low unit, which points past the whole character, so two nextChar
                            // calls return the pair in order.
                            fBufferPositions[lDiff] = lDiff + d + 1;
                            fBufferPositions[lDiff + 1] = pos;
                        } else {
                            fBuffer[lDiff] = (char) ucs;
                            fBufferPositions[lDiff] = pos;
                        }
                    }
                }
                // Records how far decoding got, for getSEOF.
                fCachedSize = pos;
                // At end of file with bytes left undecoded, the wrapper is left at the first of
                // them.
                if ((l > 0) && eof) {
                    fStream.setPosition(pos);
                }
            }
        } finally {
            byte[][] bufferHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferHolder, 0);
            bufferHolder[0] = buffer;
            SBUtils.releaseArray(bufferHolder);
            buffer = bufferHolder[0];
        }
    }

    /**
     * Returns the char at fCachedPosition and advances to the next char's byte position, decoding
     * a block when the slot is outside the window or undecoded. With a UTF-8 charset, 'é' (2
     * bytes) at byte 0 and 'a' at byte 2 give slot 0 'é' with next position 2, slot 1 left at -1,
     * slot 2 'a'.
     */
    public char nextChar() {
        char result = 0;
        // Allocated on first use, with slots 0..65535 marked undecoded.
        if ((fBuffer == null ? 0 : fBuffer.length)  == 0) {
            fBuffer = (char[]) system.fpc_setlength_dynarr_generic(fBuffer, new char[65537], false, true);
            fBufferPositions = (long[]) system.fpc_setlength_dynarr_generic(fBufferPositions, new long[65537], false, true);
            int j = -1;
            do {
                ++j;
                fBufferPositions[j] = -1;
            } while (j != 65535);
        }
        long l = fCachedPosition - fBufferOffset;
        int lPos = (int) l;
        if ((lPos < 0) || (lPos >= 65536) || (fBufferPositions[lPos] < 0)) {
            nextBlock();
            l = fCachedPosition - fBufferOffset;
            lPos = (int) l;
            // A second miss means nothing could be decoded at this position, as at end of stream.
            if ((lPos < 0) || (lPos >= 65536) || (fBufferPositions[lPos] < 0)) {
                throw new EElXMLEncodingError(725023, "TElXMLCodec: unexpected end of file or invalid stream position");
            }
        }
        result = fBuffer[lPos];
        fCachedPosition = fBufferPositions[lPos];
        return result;
    }

    /**
     * The UTF-16 charset must report 2 bytes used, else the charset's default character is
     * written; a code point of 65535 writes nothing.
     */
    public void writeChar(char ch) {
        int[] ucsHolder = new int[1];
        int k = fWideCharsetObj.convertWideCharToUCS(ch, ucsHolder);
        int ucs = ucsHolder[0];
        if (k == 2) {
            k = 0;
            if (ucs != 65535) {
                k = fCharset.convertFromUCS(ucs);
            }
        } else {
            k = -1;
        }
        if (k < 0) {
            fCharset.writeDefaultChar();
        }
        // Output is flushed to the wrapper after every char.
        fConvBuffer.flush(fStream);
    }

    /**
     * The text counts as written only if the wide conversion consumed all l = 2 × length bytes and
     * gave a code point other than 65535; a conversion that stops short writes the default
     * character.
     */
    public void writeTextElement(String text) {
        fWideStream.setData(text);
        int l = (text == null ? 0 : text.length()) << 1;
        int[] ucsHolder = new int[1];
        int k = fWideCharset.convertToUCS(fWideStream, ucsHolder);
        int ucs = ucsHolder[0];
        int res = -1;
        if (l == k) {
            res = 0;
            if (ucs != 65535) {
                res = fCharset.convertFromUCS(ucs);
            }
        }
        if (res < 0) {
            fCharset.writeDefaultChar();
        }
        // The wide buffer and stream are reset after each call so leftovers do not carry into the
        // next text.
        fWideConvBuffer.clear(false);
        fConvBuffer.flush(fStream);
        fWideStream.clear();
    }

    /**
     * Writes the charset's file header only when WriteBOM is set, then its line start; unlike the
     * write methods it does not flush fConvBuffer.
     */
    public void writeStartup() {
        fCharset.reset();
        if (FWriteBOM) {
            fCharset.writeFileHeader();
        }
        fCharset.writeLineBegin();
    }

    /**
     * Moves the inner stream, wrapper position and ownership to codec, freeing codec's old inner
     * stream if codec owned it; afterwards this codec holds no inner stream and owns nothing.
     */
    public final void migrateTo(TElXMLCodec codec) {
        if (codec.fMyStream) {
            Object[] args = {((TElXMLBufferingStream) codec.fStream).fStream};
            SBUtils.freeAndNil(args);
            ((TElXMLBufferingStream) codec.fStream).fStream = (TElStream) args[0];
        }
        ((TElXMLBufferingStream) codec.fStream).fStream = ((TElXMLBufferingStream) fStream).fStream;
        ((TElXMLBufferingStream) codec.fStream).fPosition = ((TElXMLBufferingStream) fStream).fPosition;
        ((TElXMLBufferingStream) fStream).fStream = null;
        codec.fMyStream = fMyStream;
        fMyStream = false;
        // A target that already has a read position keeps it; only 0 is overwritten.
        if (codec.fCachedPosition == 0) {
            codec.fCachedPosition = fCachedPosition;
        }
        codec.fCachedSize = fCachedSize;
    }

    /**
     * Returns the caller's stream inside the wrapper, not the wrapper.
     */
    public final TElStream getStream() {
        return ((TElXMLBufferingStream) fStream).fStream;
    }

    /**
     * For a non-null stream, reading starts at its current position with nothing decoded yet
     * (fCachedSize 0).
     */
    public void setStream(TElStream value) {
        ((TElXMLBufferingStream) fStream).fStream = value;
        if (value != null) {
            ((TElXMLBufferingStream) fStream).fPosition = value.getPosition();
            fCachedPosition = value.getPosition();
            fCachedSize = 0;
        }
        // A missing stream can't be owned.
        if (((TElXMLBufferingStream) fStream).fStream == null) {
            fMyStream = false;
        }
    }

    /**
     * Right after setStream fCachedSize is 0, so the first test holds and the answer rests on the
     * wrapper's end-of-file flag alone.
     */
    public boolean getSEOF() {
        return (fCachedSize <= fCachedPosition) && ((TElXMLBufferingStream) fStream).getEndOfFile();
    }

    public long getSSize() {
        return fStream.getLength();
    }

    public void setSSize(long value) {
        // Pulls the position back first so it never lies past the new length, e.g. position 500
        // with value 300 moves to 300.
        if (fStream.getPosition() > value) {
            fStream.setPosition(value);
        }
        fStream.setLength(value);
    }

    /**
     * Probes through this codec's wrapper rather than the inner stream.
     */
    public final TElXMLCodec detect(String name) {
        return detect(fStream, name);
    }

    /**
     * Reads up to four bytes and restores the position before choosing; a byte-order mark is then
     * skipped, while a bare '<' pattern is left to be decoded. The result's read position is where
     * the stream then stands.
     */
    public static TElXMLCodec detect(TElStream stream, String name) {
        TElXMLCodec result = null;
        byte[] signature = new byte[0];
        signature = (byte[]) system.fpc_setlength_dynarr_generic(signature, new byte[4], false, true);
        try {
            int p = (int) stream.getPosition();
            int l = stream.read(signature, 0, signature != null ? signature.length : 0);
            stream.setPosition(p);
            // FE FF followed by two bytes that are not both zero: big-endian UTF-16, with its
            // 2-byte mark skipped.
            if ((l == 4) && ((signature[0] &0xFF) == 254) && ((signature[1] &0xFF) == 255) && (((signature[2] &0xFF) != 0) || ((signature[3] &0xFF) != 0))) {
                TElXMLUnicodeCodec cdc = new TElXMLUnicodeCodec(stream);
                result = cdc;
                cdc.setBigEndian(true);
                stream.setPosition(p + 2);
            } else if ((l == 4) && ((signature[0] &0xFF) == 255) && ((signature[1] &0xFF) == 254) && (((signature[2] &0xFF) != 0) || ((signature[3] &0xFF) != 0))) {
                // FF FE: little-endian UTF-16; requiring bytes 2 and 3 not both zero keeps FF FE
                // 00 00, the UTF-32 little-endian mark, out of this case.
                result = new TElXMLUnicodeCodec(stream);
                stream.setPosition(p + 2);
            } else if ((l >= 3) && ((signature[0] &0xFF) == 239) && ((signature[1] &0xFF) == 187) && ((signature[2] &0xFF) == 191)) {
                // EF BB BF is the UTF-8 mark; three bytes are skipped.
                result = new TElXMLUTF8Codec(stream);
                stream.setPosition(p + 3);
            } else if ((l >= 2) && ((signature[0] &0xFF) == 0) && ((signature[1] &0xFF) == 0x3C)) {
                // 00 3C is '<' in big-endian UTF-16 without a mark.
                TElXMLUnicodeCodec cdc = new TElXMLUnicodeCodec(stream);
                result = cdc;
                cdc.setBigEndian(true);
            } else if ((l >= 2) && ((signature[0] &0xFF) == 0x3C) && ((signature[1] &0xFF) == 0)) {
                // 3C 00 is '<' in little-endian UTF-16.
                result = new TElXMLUnicodeCodec(stream);
            } else if ((l == 4) && ((signature[0] &0xFF) == 43) && (signature[1] == 65) && (signature[2] == 68) && (signature[3] == (byte) 0x77)) {
                // The bytes spell '+ADw', the UTF-7 form of '<'; the resulting codec owns the
                // stream.
                result = new TElXML8BitCodec("utf-7");
                result.fMyStream = true;
                result.setStream(stream);
            } else if ((name == null ? 0 : name.length()) <= 0) {
                // No mark and no name: an 8-bit codec on the stream.
                result = new TElXML8BitCodec(stream);
            } else {
                name = SBStrUtils.stringToLowerInvariant(name);
                // The name is compared in lower case, so 'UTF-8' and 'Utf8' both choose the UTF-8
                // codec.
                if (!"utf-8".equals(name) && !"utf8".equals(name)) {
                    result = new TElXML8BitCodec(name);
                } else {
                    result = new TElXMLUTF8Codec(null);
                }
                // Setting fMyStream before setStream makes these codecs own the stream.
                result.fMyStream = true;
                result.setStream(stream);
            }
            result.fCachedPosition = stream.getPosition();
        } finally {
            byte[][] signatureHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(signatureHolder, 0);
            signatureHolder[0] = signature;
            SBUtils.releaseArray(signatureHolder);
            signature = signatureHolder[0];
        }
        return result;
    }

    /**
     * Maps a case-insensitive name to a codec with no stream; plain utf-16 names get no
     * setBigEndian call, as for the FF FE mark in detect, and unknown names go to the 8-bit codec.
     */
    public static TElXMLCodec getCodec(String name) {
        TElXMLCodec result;
        name = SBStrUtils.stringToLowerInvariant(name);
        if ("utf-8".equals(name) || "utf8".equals(name)) {
            result = new TElXMLUTF8Codec(null);
        } else if ("utf-16".equals(name) || "utf-16le".equals(name) || "utf16".equals(name) || "utf16le".equals(name)) {
            result = new TElXMLUnicodeCodec(null);
        } else if ("utf-16be".equals(name) || "utf16be".equals(name)) {
            TElXMLUnicodeCodec cdc = new TElXMLUnicodeCodec(null);
            result = cdc;
            cdc.setBigEndian(true);
        } else {
            result = new TElXML8BitCodec(name);
        }
        return result;
    }

    public static TElXMLCodec create(Class<? extends TElXMLCodec> codec, TElStream stream) {
        // dispatches to create__fpcvirtualclassmethod__ of the given class, so subclasses create their own type
        CreateProcVar method = new CreateProcVar();
        FpcBaseProcVarType source = new CreateProcVar(codec, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElStream.class});
        source.fpcDeepCopy(method);
        return method.invoke(stream);
    }

    /**
     * Ignores codec and returns a plain TElXMLCodec on the stream.
     */
    public static TElXMLCodec create__fpcvirtualclassmethod__(Class<? extends TElXMLCodec> codec, TElStream stream) {
        return new TElXMLCodec(stream);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public String getCustomName() {
        return FCustomName;
    }

    public String getName() {
        return getCharsetName();
    }

    public long getSPos() {
        return fCachedPosition;
    }

    public boolean getWriteBOM() {
        return FWriteBOM;
    }

    public void setCustomName(String value){
        FCustomName = value;
    }


    /**
     * Only moves the read position; the next nextChar decodes a block if that position has no
     * decoded slot.
     */
    public void setSPos(long value) {
        fCachedPosition = value;

    }

    public void setWriteBOM(boolean value){
        FWriteBOM = value;
    }

    /**
     * Typed proc var whose invoke casts the call's result to TElXMLCodec.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar() {
        }

        public CreateProcVar(Object o, String s, Class[] cs) {
            super(o, s, cs);
        }

        public CreateProcVar(TMethod method) {
            super(method);
        }

        public final TElXMLCodec invoke(TElStream stream) {
            return (TElXMLCodec) invokeObjectFunc(new Object[]{stream});
        }
    }

}
