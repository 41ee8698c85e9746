/*
 * Static helpers that move bytes between TElStream objects. They read one CR-terminated line with
 * an optional length limit, write byte arrays, AnsiStrings and strings, and copy a counted span
 * from one stream to another in 8192-byte chunks. Exact-count read and write wrappers raise
 * ElStreamException on a short transfer. readLineFromStream first scans the source for the line
 * end, then rewinds, hands the span to writeStreamToStream, and leaves the source past the line
 * end. The writers report how many bytes they wrote by the change in the target stream's position,
 * not by the requested count.
 */
package obnorix.MIME;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

/**
* Static class which performs elementary stream-related operations.
* 
*/
public final class SBMIMEStream {

    /**
     * Chunk size, in bytes, for the line scanner's buffer and for each read/write pass in
     * writeStreamToStream.
     */
    static final short cMemoryDelta = 8192;

    static final String rsCannotCreateFile = "Cannot create file \"%s\"";
    public static final String rsCannotOpenFile = "Cannot open file \"%s\"";
    /**
     * Message of the ElStreamException that readBuffer raises when fewer bytes arrive than were
     * asked for.
     */
    public static final String rsStreamReadError = "Stream read error";
    /**
     * Message of the ElStreamException that writeBuffer raises when the position does not advance
     * by the requested count.
     */
    static final String rsStreamWriteError = "Stream write error";

    /**
     * Reads one line starting at the source's position. Only CR ends a line, and a CR followed by
     * LF counts as one two-byte line end. The line's bytes, without the line end, are copied to
     * Destination when it is not null, and Count[0] gets their number; it stays -1 on the early
     * false returns. Returns false for a null source, for a source already at its end, or for an
     * over-long line when failOnLongLine is false.
     */
    public static final boolean readLineFromStream(TElStream Source, TElStream Destination, int[] Count, int maxLineLen, boolean failOnLongLine, boolean skipExtraOnLongLine) {
        int i;
        int j;
        int rdcnt;
        int lineLen;
        byte[] buf = new byte[1];
        long pos0;
        boolean foundCRLF;
        long lastPartLoc;
        long eofPos;
        AnsistringClass Data;
        int eolLen;
        boolean cutOff;
        boolean Result;
        Result = true;
        byte[] wbuf = new byte[0];
        Count[0] = -1;
        if (Source == null)
            return false;
        // A zero limit skips one whole line with no limit and no copy, leaving Count[0] at -1
        // because the nested call fills its own counter.
        if (maxLineLen == 0) {
            return readLineFromStream(Source, null, new int[]{0}, -1, false, false);
        }
        // Any negative limit means unlimited.
        if (maxLineLen < 0)
            maxLineLen = Integer.MAX_VALUE;

        pos0 = Source.getPosition();

        // Seeking to the end yields the stream size, so the position must be put back before
        // scanning.
        eofPos = seekStreamToEnd(Source);

        Source.setPosition(pos0);

        if (eofPos == pos0)
            return false;

        // The scan buffer holds min(8192, maxLineLen, bytes left); for example, a 100-byte limit
        // with 5000 bytes left gives 100-byte chunks.
        i = cMemoryDelta;
        if (maxLineLen < i)
            i = maxLineLen;

        j = (int) (eofPos - pos0);
        if (j < i)
            i = j;

        AnsistringClass[] dataRef = new AnsistringClass[1];
        system.fpc_initialize_array_ansistring(dataRef, 0);
        dataRef[0] = null;
        system.fpc_ansistr_setlength(dataRef, i, (short) 0);
        Data = dataRef[0];
        lastPartLoc = pos0;
        foundCRLF = false;
        cutOff = false;
        lineLen = 0;
        eolLen = 0;
        // lastPartLoc tracks the absolute offset scanned so far, while lineLen adds up the line
        // bytes found in each chunk.
        while (!foundCRLF && eofPos > lastPartLoc) {
            rdcnt = (int) (eofPos - lastPartLoc);
            if (i < rdcnt)
                rdcnt = i;

            // reading rdcnt bytes
            wbuf = (byte[]) system.fpc_setlength_dynarr_generic(wbuf, new byte[Data == null ? 0 : Data.length()], false, true);
            Source.read(wbuf, 0, rdcnt);
            AnsistringClass[] moveRef = new AnsistringClass[1];
            system.fpc_initialize_array_ansistring(moveRef, 0);
            moveRef[0] = Data;
            SBBufferUtils.sbMove(wbuf, 0, moveRef, 0, (wbuf != null ? wbuf.length : 0));
            Data = moveRef[0];

            // Searches the chunk just read for CR; a negative result means none, so the whole
            // chunk belongs to the line and the next pass reads the following bytes.
            j = SBStrUtils.posExSafe(AnsistringClass.CreateFromLiteralStringBytes("\r", (short) 0x0000), Data, 1, rdcnt);
            foundCRLF = j >= 0;
            if (!foundCRLF) {
                j = rdcnt;
                lastPartLoc = lastPartLoc + rdcnt;
            } else
                lastPartLoc = lastPartLoc + j;
            if ((lineLen + j) <= maxLineLen) {
                if (foundCRLF) {
                    // CR followed by LF is skipped as two bytes, a lone CR as one
                    eolLen = 2;
                    // When the CR is the last byte of the chunk, the next byte is peeked from the
                    // stream itself; a short read or a byte other than LF leaves a one-byte line
                    // end.
                    if (j + 2 > rdcnt) {
                        int before = (int) Source.getPosition();
                        Source.read(buf, 0, 1);
                        if ((int) (Source.getPosition() - before) != 1 || (buf[0] & 0xff) != 10)
                            eolLen = 1;
                    } else if ((Data.charAt(j + 1) & 0xff) != 10)
                        eolLen = 1;
                }
            } else {
                // The line is longer than the limit here; with failOnLongLine false the call gives
                // up, leaving the stream wherever reading stopped.
                if (!failOnLongLine)
                    return false;
                // line exceeds max length, cutting it at maxLineLen
                j = maxLineLen - lineLen;
                // Moves the end back to the cut point within the chunk. Example with a 100-byte
                // limit and no CR: the first 100-byte chunk is accepted, the second gives j = 0
                // and lastPartLoc = pos0 + 200 - 100 = pos0 + 100, so lineLen stays 100.
                lastPartLoc = lastPartLoc - rdcnt + j;
                if (skipExtraOnLongLine)
                    cutOff = true;
                // Ends the loop although no line end was found; eolLen stays 0, so a later read
                // starts right at the cut.
                foundCRLF = true;
            }
            lineLen = j + lineLen;
            Result = true;
        }
        AnsistringClass[] releaseRef = new AnsistringClass[1];
        system.fpc_initialize_array_ansistring(releaseRef, 0);
        releaseRef[0] = Data;
        SBUtils.releaseString(releaseRef);
        Data = releaseRef[0];
        if (Destination != null) {
            // The scan buffer is not the output: the source is rewound and the line's bytes are
            // copied straight from it.
            Source.setPosition(pos0);
            writeStreamToStream(Source, Destination, lineLen);
        }
        Count[0] = lineLen;
        if (!cutOff) {
            // Leaves the source just past the line end, ready for the next line.
            Source.setPosition(lastPartLoc + eolLen);
            return Result;
        }
        // discarding the rest of the long line
        readLineFromStream(Source, null, new int[]{lineLen}, -1, false, false);
        return Result;
    }

    /**
     * Collects one line into Data[0] through an in-memory TAnsiStringMIMEStream, or sets an empty
     * AnsiString when no line was read. The byte count is dropped, and the buffer is freed in
     * every case.
     */
    public static final boolean readLineFromStream(TElStream Source, AnsistringClass[] Data, int maxLineLen, boolean failOnLongLine, boolean skipExtraOnLongLine) {
        boolean Result;
        TAnsiStringMIMEStream Buf;
        Buf = new TAnsiStringMIMEStream();
        try {
            int[] countRef = new int[]{0};
            Result = readLineFromStream(Source, Buf, countRef, maxLineLen, failOnLongLine, skipExtraOnLongLine);
            int tmp_Count = countRef[0];
            if (!Result)
                Data[0] = SBUtils.emptyAnsiString();
            else
                Data[0] = Buf.getAnsiData();
            return Result;
        } finally {
            SBUtils.freeAndNil(new Object[]{Buf});
            Buf = null;
        }
    }

    /**
     * Writes Count bytes of the array from zero-based Index. An empty array, a null stream, a zero
     * Count or a negative Index write nothing and return 0. A negative Count, or one running past
     * the end, is clipped: 10 bytes with Index 3 and Count 20 writes 7. Returns how far the
     * stream's position moved.
     */
    public static final long writeStringToStream(byte[] Str, TElStream Stream, long Index, long Count) {
        long Result = 0;
        long Size;
        long Act;
        long Cnt;
        byte[] S;
        Size = (Str != null ? Str.length : 0);
        Result = 0;
        if ((Size == 0) || (Stream == null) || (Count == 0) || (Index < 0))
            return Result;

        if ((Count < 0) || ((Index + Count) > Size))
            Count = Size - Index;

        S = SBStrUtils.sbCopy(Str, (int) (Index), (int) (Count));

        Act = Stream.getPosition();
        Cnt = Count;
        Stream.write(S, 0, (int) (Cnt));
        byte[][] sRef = new byte[1][];
        system.fpc_initialize_array_dynarr(sRef, 0);
        sRef[0] = S;
        SBUtils.releaseArray(sRef);
        S = sRef[0];
        Result = Stream.getPosition() - Act;

        return Result;
    }

    /**
     * Writes Count bytes of AnsiString Str to underlying Stream starting from the specified Index.
     * 
     * If Count is negative, copies from Index up to the end of the string.
     */
    public static final long writeStringToStream(AnsistringClass Str, TElStream Stream, long Index, long Count) {
        long Result = 0;
        long Size;
        long Act;
        byte[] S;

        Size = (Str == null ? 0 : Str.length());
        Result = 0;
        // Index below 1 is rejected because AnsiString positions start at 1.
        if ((Size == 0) || (Stream == null) || (Count == 0) || (Index < 1))
            return Result;

        // Index is one-based here, hence the extra 1: a 10-byte string with Index 3 and Count -1
        // gives Count 8, the bytes 3 through 10.
        if ((Count < 0) || ((Index + Count - 1) > Size))
            Count = Size - Index + 1;

        S = SBStrUtils.bytesOfEx(Str, Index, Count);

        Act = Stream.getPosition();
        Stream.write(S, 0, (int) (Count));
        byte[][] sRef = new byte[1][];
        system.fpc_initialize_array_dynarr(sRef, 0);
        sRef[0] = S;
        SBUtils.releaseArray(sRef);
        S = sRef[0];
        Result = Stream.getPosition() - Act;

        return Result;
    }

    /**
     * Writes the bytes of Str to Stream.
     * 
     */
    public static final long writeWideStringToStream(String Str, TElStream Stream) {
        // Returns 0 for an empty string or a null stream; otherwise the result is the stream's
        // position change after writing the bytes from SBUtils.bytesOfString.
        long Result = 0;

        byte[] S;
        long Act;
        if (((Str == null ? 0 : Str.length())) == 0 || Stream == null)
            return Result;

        S = SBUtils.bytesOfString(Str);

        Act = Stream.getPosition();
        Stream.write(S, 0, (S != null ? S.length : 0));
        Result = Stream.getPosition() - Act;

        return Result;
    }

    /**
     * Writes Count bytes from Source to Destination.
     * 
     * If Count is negative, copies all data to the end of reader.
     * Returns number of bytes saved to writer
     */
    public static final long writeStreamToStream(TElStream Source, TElStream Destination, long Count) {
        long Result = 0;
        long rd;
        long wr;
        long readCnt;
        long totalWr;
        long Size;
        long Act;
        byte[] S = new byte[0];
        Result = 0;
        // Returns 0 when either stream is null, when the source is empty, or when the source is
        // already at its end.
        if ((Source == null) || (Destination == null))
            return Result;
        Size = SBStreams.streamSize(Source);
        if (Size == 0)
            return Result;
        if (Size - Source.getPosition() == 0)
            return Result;
        // A negative Count means no limit, so copying runs until the source runs dry.
        if (Count < 0)
            Count = 9223372036854775807L;

        byte[] chunk = new byte[cMemoryDelta];
        S = (byte[]) system.fpc_setlength_dynarr_generic(S, chunk, false, true);
        totalWr = 0;
        // Copies in 8192-byte passes, so 20000 requested bytes go as 8192, 8192 and 3616. The loop
        // stops on a zero or short read, and totalWr adds the destination's position change, not
        // the number of bytes read.
        while (Count > totalWr) {
            rd = Count - totalWr;
            if (rd > cMemoryDelta)
                rd = cMemoryDelta;
            readCnt = Source.read(S, 0, (int) (rd));
            if (readCnt == 0) // no more data in source?
                break;
            Act = Destination.getPosition();
            Destination.write(S, 0, (int) (readCnt));
            wr = Destination.getPosition() - Act;
            totalWr += wr;
            if (rd > readCnt) // source returned less than requested?
                break;
        } // while
        byte[][] sRef = new byte[1][];
        system.fpc_initialize_array_dynarr(sRef, 0);
        sRef[0] = S;
        SBUtils.releaseArray(sRef);
        S = sRef[0];
        Result = totalWr;

        return Result;
    }

    /**
     * Seeks a stream to the end
     * 
     */
    public static final long seekStreamToEnd(TElStream Stream) {
        // Returns the new position, which is the stream size, and leaves the stream at its end; a
        // null stream gives -1.
        return (Stream != null) ? Stream.seek(0, TSBSeekOrigin.soFromEnd) : -1;
    }

    /**
     * Reads exactly Count bytes and moves them into Buffer[0], throwing ElStreamException on a
     * short read.
     */
    public static final void readBuffer(TElStream Stream, AnsistringClass[] Buffer, int Count) {
        byte[] s = new byte[0];

        byte[] sized = new byte[Count];
        s = (byte[]) system.fpc_setlength_dynarr_generic(s, sized, false, true);
        if (Stream.read(s, 0, Count) != Count)
            throw new ElStreamException(SBMIMEStream.rsStreamReadError);

        AnsistringClass[] bufferRef = new AnsistringClass[1];
        system.fpc_initialize_array_ansistring(bufferRef, 0);
        bufferRef[0] = Buffer[0];
        SBBufferUtils.sbMove(s, 0, bufferRef, 0, Count);
        Buffer[0] = bufferRef[0];
    }

    public static final void readBuffer(TElStream Stream, byte[] Buffer, int Offset, int Count) {
        // A Count of zero or less reads nothing and never throws.
        if ((Count > 0) && (Stream.read(Buffer, Offset, Count) != Count))
            throw new ElStreamException(SBMIMEStream.rsStreamReadError);
    }

    public static final void readBuffer(TElStream Stream, byte[] Buffer, int Count) {
        readBuffer(Stream, Buffer, 0, Count);
    }

    /**
     * Unlike readBuffer, a short read does not throw: the result is the number of bytes actually
     * read, and a zero Count returns 0 without touching Buffer.
     */
    public static final int readAnsi(TElStream Stream, AnsistringClass[] Buffer, int Count) {
        int Result = 0;
        byte[] s = new byte[0];
        byte[] sized = new byte[Count];
        s = (byte[]) system.fpc_setlength_dynarr_generic(s, sized, false, true);
        if (Count > 0) {
            Result = Stream.read(s, 0, Count);
            AnsistringClass[] bufferRef = new AnsistringClass[1];
            system.fpc_initialize_array_ansistring(bufferRef, 0);
            bufferRef[0] = Buffer[0];
            SBBufferUtils.sbMove(s, 0, bufferRef, 0, Count);
            Buffer[0] = bufferRef[0];
        }
        return Result;
    }

    /**
     * Succeeds only when Count is positive and the stream's position moved by exactly Count;
     * anything else, including a zero Count, throws ElStreamException.
     */
    public static final void writeBuffer(TElStream Stream, byte[] Buffer, int Offset, int Count) {
        long sav;
        if (Count > 0) {
            sav = Stream.getPosition();
            Stream.write(Buffer, Offset, Count);
            if (Count == (Stream.getPosition() - sav))
                return;
        }
        throw new ElStreamException(SBMIMEStream.rsStreamWriteError);
    }

    /**
     * Writes from the start of Buffer.
     */
    public static final void writeBuffer(TElStream Stream, byte[] Buffer, int Count) {
        writeBuffer(Stream, Buffer, 0, Count);
    }
}
