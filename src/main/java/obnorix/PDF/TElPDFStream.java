/*
 * Represents a PDF stream object whose body is held in one of two ways. When FStreamLoaded is
 * true, the body sits in memory inside FData as a complete "stream ... endstream" block. When it
 * is false, the body stays in the source stream svf at FStreamOffset for FStreamSize bytes, framed
 * by the FData prefix and the FEndData suffix. rStream extracts just the body, wStream replaces it
 * and keeps the dictionary's Length in step, getData rebuilds the whole framed block, and write
 * serialises the dictionary and then the body. When the file has a decrypt handler,
 * FDecryptingStream is raised around the handler call, so any setStream made meanwhile is parked
 * in FOrigStream and read back as the body. getDecompressedStream inflates FlateDecode bodies,
 * optionally undoes a PNG predictor, and caches the output in FDecompressed.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TElStream;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;

public class TElPDFStream extends TElPDFCpxObj {
    /**
     * Chunk size write uses to copy bodies longer than this straight from svf to the output, so a
     * large body is never read into memory whole.
     */
    static int bufferSize = 8192;

    /**
     * Absolute position in svf where the body starts; used only while FStreamLoaded is false.
     */
    protected long FStreamOffset;
    /**
     * Declared body length in svf; every direct read is checked against it, and a short read is
     * treated as invalid data.
     */
    protected long FStreamSize;
    protected TElPDFDictionary fDict;
    /**
     * Source stream holding the unloaded body; each read saves and restores its position, so other
     * users of svf keep their place.
     */
    protected TElStream svf;
    /**
     * Line-break bytes that wStream puts between the new body and "endstream".
     */
    protected byte[] fCR2;
    
    /**
     * Cache for getDecompressedStream, filled piecewise by handleZlibOutput and cleared by wStream
     * whenever the body changes.
     */
    protected byte[] FDecompressed;
    protected int[] FObjNumbers;
    protected int[] FObjOffsets;
    protected TElPDFObject[] FObjs;
    /**
     * Bytes written after the body when it is not loaded, by both getData and write.
     */
    protected byte[] FEndData;
    /**
     * Receives the body from wStream while FDecryptingStream is set; callers take the reference
     * and then replace the field with an empty array.
     */
    protected byte[] FOrigStream;
    protected boolean FStreamLoaded;
    /**
     * True only while the decrypt handler runs; it diverts wStream into FOrigStream and stops
     * rStream from calling the handler again recursively.
     */
    protected boolean FDecryptingStream;

    /**
     * Returns the body alone and sets ftypeerr false only when the body could be fully read or
     * parsed; every failing path returns an empty array with ftypeerr left true.
     */
    protected final byte[] rStream() {
        byte[] result = new byte[0];

        ftypeerr = true;
        if (!FStreamLoaded) {
            if (svf != null) {

                // With no handler, or when already inside the handler, read the raw bytes
                // directly; otherwise go through the handler.
                if (FFile.getOnDecryptStream().method.code == null || FDecryptingStream) {
                    // Sized by availableStreamSize, so a truncated file gives a shorter array and
                    // the size check below leaves ftypeerr set.
                    result = new byte[availableStreamSize()];

                    long opos = svf.getPosition();
                    svf.setPosition(FStreamOffset);
                    byte[][] resultRef = { result };
                    int osize = SBStreams.streamReadAvailable(svf, resultRef);
                    result = resultRef[0];
                    svf.setPosition(opos);
                    if (FStreamSize == osize)
                        ftypeerr = false;
                } else {
                    try {
                        // The flag makes the handler's setStream fill FOrigStream instead of
                        // rewriting FData.
                        FDecryptingStream = true;
                        FFile.getOnDecryptStream().invoke(this);
                        result = FOrigStream;
                    } finally {
                        FDecryptingStream = false;
                        // Only the field is reset; result still refers to the array the handler
                        // supplied.
                        FOrigStream = new byte[0];

                    }
                }
            }
        } else if (FData != null && FData.length >= 15) {
            // 15 is the minimum length, "stream" (6) plus "endstream" (9); skip starts just past
            // "stream".
            int skip = 6;
            if (SBBufferUtils.compareMem(FData, 0, SBUtils.bytesOfString("stream"), 0, 6)) {
                // Spaces after the keyword are skipped, then at most one line break (CRLF, LF or
                // CR).
                while (((FData != null) ? FData.length : 0) > skip && (FData[skip] & 0xff) == ' ')
                    skip++;
                if ((((FData != null) ? FData.length : 0) - skip) >= 9) {
                    if ((FData[skip] & 0xff) == '\r' && (FData[skip + 1] & 0xff) == '\n')
                        skip += 2;
                    else if ((FData[skip] & 0xff) == '\n' || (FData[skip] & 0xff) == '\r')
                        skip++;
                    if ((((FData != null) ? FData.length : 0) - skip) >= 9) {
                        // A block that does not end exactly with "endstream" yields an empty body.
                        if (!SBBufferUtils.compareMem(FData, ((FData != null) ? FData.length : 0) - 9, SBUtils.bytesOfString("endstream"), 0, 9))
                            return result;

                        /* strip the line break before "endstream" */
                        int llen = ((FData != null) ? FData.length : 0);
                        // Example: FData "stream\r\nABC\nendstream" has llen 21 and skip 8; lllen
                        // goes from 12 to 11 after dropping the LF, then to 3 after subtracting
                        // skip, giving body "ABC".
                        int lllen = llen - 9;
                        if ((FData[lllen - 2] & 0xff) == '\r' && (FData[lllen - 1] & 0xff) == '\n')
                            lllen -= 2;
                        else if ((FData[lllen - 1] & 0xff) == '\n' || (FData[lllen - 1] & 0xff) == '\r')
                            lllen -= 1;

                        // lllen cannot go negative before this point, because the tail check
                        // guarantees llen - 9 >= skip >= 6.
                        lllen -= skip;
                        if (getDict() != null) {
                            // Defaults to 0 when Length is absent, which leaves lllen unchanged.
                            int dlen = SBPDFCore.getIntObjectFromDictionary(getDict(), "Length", 0, false);

                            // Restores body bytes that the trailing line-break strip wrongly
                            // removed. Example: "stream\nAB\r\nendstream" with Length 3 gives
                            // lllen 2; since 2 < 3 and 13 > 3, the body becomes "AB\r".
                            if ((lllen < dlen) && (FData.length - skip > dlen))
                                lllen = dlen;
                        }

                        if (lllen <= 0)
                            result = new byte[0];
                        else {
                            byte[][] resultRef = { new byte[lllen] };
                            SBPDFCore.arrCpy(FData, skip, resultRef, 0, lllen);
                            result = resultRef[0];
                        }

                        ftypeerr = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Replaces the body: outside decryption it rebuilds FData and the Length entry, but while the
     * decrypt handler runs it only stores the bytes in FOrigStream for the caller to pick up.
     */
    protected final void wStream(byte[] stream) {
        if (!FDecryptingStream) {
            // Marks the stream as in-memory, so later reads parse FData instead of svf.
            FStreamLoaded = true;
            FDecompressed = new byte[0];
            int sl = (stream != null ? stream.length : 0);
            // The extra 15 bytes hold the "stream" and "endstream" keywords around sp_before, the
            // body and fCR2.
            FData = new byte[(sp_before != null ? sp_before.length : 0) + sl + (fCR2 != null ? fCR2.length : 0) + 15];
            byte[][] dataRef = { FData };
            int[] pos = { 0 };
            SBPDFCore.addB(dataRef, pos, SBUtils.bytesOfString("stream"));
            SBPDFCore.addB(dataRef, pos, sp_before);
            SBPDFCore.addB(dataRef, pos, stream);
            SBPDFCore.addB(dataRef, pos, fCR2);
            SBPDFCore.addB(dataRef, pos, SBUtils.bytesOfString("endstream"));
            FData = dataRef[0];
            sl = stream != null ? stream.length : 0;

            TElPDFDictionary dict = getDict();
            // Length is updated to the new body size; if it is a reference whose target is
            // available, the target object gets updated instead.
            TElPDFObject obj = dict.getItemByName("Length");
            if (obj != null) {
                if ((obj instanceof TElPDFRef)) {
                    TElPDFRef objref = (TElPDFRef) obj;
                    if (objref.getObj() != null) {
                        objref.getObj().xrefAdd();
                        obj = ((TElPDFRef) obj).getObj().getObj();
                    }
                }
            } else {
                // A missing Length entry is created as a new numeric object.
                obj = new TElPDFReal(FFile);
                dict.setItemByName("Length", obj);
            }

            // Any other object type for Length, including an unresolved reference, is rejected.
            if (obj instanceof TElPDFReal) {
                ((TElPDFReal) obj).setIntValue(sl);
            } else
                throw new EElPDFError(720899, "Invalid stream dictionary");

            dict.setRender(true);
        } else {
            this.FOrigStream = stream;
        }
    }

    /**
     * Bytes actually readable for the body: FStreamSize capped by what svf holds past
     * FStreamOffset, and never negative. Example: a 1000-byte svf, offset 900 and FStreamSize 200
     * give 100.
     */
    private int availableStreamSize() {
        long avail = SBStreams.streamSize(svf) - FStreamOffset;
        return (int) Math.max(0L, Math.min(FStreamSize, Math.max(0L, avail)));
    }

    /**
     * Output sink for SBZlib.decompressEx: it grows FDecompressed by size and appends the chunk,
     * so the full output builds up over repeated calls. It always returns true.
     */
    protected final boolean handleZlibOutput(byte[] buffer, int size, TObject dest_mem) {
        int oldLen = FDecompressed != null ? FDecompressed.length : 0;
        FDecompressed = (byte[]) system.fpc_setlength_dynarr_generic(FDecompressed, new byte[oldLen + size], false, true);
        SBBufferUtils.sbMove(buffer, 0, FDecompressed, oldLen, size);
        return true;
    }

    /**
     * A new stream starts in-memory with empty buffers and no dictionary or source.
     */
    public TElPDFStream(TElPDFFile aDocument) {
        super(aDocument);
        this.FFile = aDocument;
        fDict = null;
        svf = null;
        fCR2 = new byte[0];
        FDecompressed = new byte[0];
        FObjNumbers = new int[0];
        FObjOffsets = new int[0];
        FObjs = new TElPDFObject[0];
        FEndData = new byte[0];
        this.FOrigStream = new byte[0];
        FStreamLoaded = true;
        FDecryptingStream = false;
    }

    @Override
    public void Destroy() {
        byte[][] cr2Ref = { fCR2 };
        SBUtils.releaseArray(cr2Ref);
        fCR2 = cr2Ref[0];
        fDict = null;
        svf = null;
        byte[][] decompressedRef = { FDecompressed };
        SBUtils.releaseArray(decompressedRef);
        FDecompressed = decompressedRef[0];
        int[][] objNumbersRef = { FObjNumbers };
        SBUtils.releaseArray(objNumbersRef);
        FObjNumbers = objNumbersRef[0];
        int[][] objOffsetsRef = { FObjOffsets };
        SBUtils.releaseArray(objOffsetsRef);
        FObjOffsets = objOffsetsRef[0];
        FObjs = new TElPDFObject[0];
        byte[][] endDataRef = { FEndData };
        SBUtils.releaseArray(endDataRef);
        FEndData = endDataRef[0];
        byte[][] origStreamRef = { this.FOrigStream };
        SBUtils.releaseArray(origStreamRef);
        this.FOrigStream = origStreamRef[0];
        // Own buffers are released before the parent's teardown.
        super.Destroy();
    }

    /**
     * Returns the complete serialized block: FData as-is when loaded, otherwise FData prefix +
     * body + FEndData assembled from svf or from the decrypt handler.
     */
    @Override
    public byte[] getData() {
        byte[] result;

        if (!FStreamLoaded) {
            if (svf == null)
                throw new EElPDFParseError(720898, "Invalid stream data");

            int dataLen = (FData != null) ? FData.length : 0;
            int endLen = (FEndData != null) ? FEndData.length : 0;
            int streamLen = availableStreamSize();
            // Without a handler, the file must hold all FStreamSize body bytes; a handler may
            // produce a body of a different length, so the check is skipped then.
            if (FFile.getOnDecryptStream().method.code == null && FStreamSize != streamLen)
                throw new EElPDFParseError(720898, "Invalid stream data");
            byte[][] resultRef = { new byte[streamLen + dataLen + endLen] };
            SBPDFCore.arrCpy(FData, 0, resultRef, 0, dataLen);

            if (FFile.getOnDecryptStream().method.code == null) {
                long opos = svf.getPosition();
                svf.setPosition(FStreamOffset);
                // Reads the body straight into result just after the prefix.
                int osize = SBStreams.streamReadAvailable(svf, resultRef, (FData != null) ? FData.length : 0, (int) FStreamSize);
                svf.setPosition(opos);
                if (FStreamSize != osize)
                    throw new EElPDFParseError(720898, "Invalid stream data");

                dataLen = (FData != null) ? FData.length : 0;
                endLen = (FEndData != null) ? FEndData.length : 0;
                // The suffix goes after prefix + FStreamSize; the check above guarantees exactly
                // that many body bytes were read.
                SBPDFCore.arrCpy(FEndData, 0, resultRef, (int) (FStreamSize + dataLen), endLen);
                result = resultRef[0];
            } else {
                try {
                    FDecryptingStream = true;
                    FFile.getOnDecryptStream().invoke(this);

                    dataLen = (FData != null) ? FData.length : 0;
                    endLen = (FEndData != null) ? FEndData.length : 0;
                    int origLen = (FOrigStream != null) ? FOrigStream.length : 0;
                    // The decrypted body is copied after the prefix, and then the array is resized
                    // to its real length, because the decrypted length need not match streamLen.
                    SBPDFCore.arrCpy(FOrigStream, 0, resultRef, dataLen, origLen);
                    resultRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(resultRef[0],
                            new byte[origLen + dataLen + endLen], false, true);
                    SBPDFCore.arrCpy(FEndData, 0, resultRef, origLen + dataLen, endLen);
                    result = resultRef[0];
                } finally {
                    FDecryptingStream = false;
                    FOrigStream = new byte[0];
                }
            }
        } else {
            result = FData;
        }
        return result;
    }

    public final byte[] getOrigStream() {
        byte[] result = new byte[0];

        // With no decrypt handler, or with an in-memory body, this returns whatever FOrigStream
        // currently holds; otherwise it returns the raw, undecrypted bytes read from svf.
        if (FFile.FOnDecryptStream.method.code == null) {
            result = this.FOrigStream;
        } else if (FStreamLoaded) {
            result = this.FOrigStream;
        } else {
            result = new byte[availableStreamSize()];
            long opos = svf.getPosition();
            svf.setPosition(FStreamOffset);
            byte[][] resultRef = { result };
            // Same direct read as in rStream, and ftypeerr is cleared only on a full-length read.
            int osize = SBStreams.streamReadAvailable(svf, resultRef);
            result = resultRef[0];
            svf.setPosition(opos);
            if (FStreamSize == osize) {
                ftypeerr = false;
            }
        }
        return result;
    }

    /**
     * Writes the dictionary and then the body; FOffset and FSize record where the framed body
     * starts and how long it is.
     */
    @Override
    public void write(TElStream Stream) {
        byte[] str = new byte[0];

        try {
            if (!FStreamLoaded) {
                TElPDFDictionary dict = getDict();

                // Decryption must happen before the dictionary is written, so that Length already
                // holds the decrypted size when the dictionary goes out.
                if (FFile.getOnDecryptStream().method.code != null) {
                    try {
                        FDecryptingStream = true;
                        FFile.getOnDecryptStream().invoke(this);
                        str = this.FOrigStream;
                    } finally {
                        FDecryptingStream = false;
                        this.FOrigStream = new byte[0];
                    }

                    TElPDFObject obj = dict.getItemByName("Length");
                    if (obj != null) {
                        if (obj instanceof TElPDFRef && ((TElPDFRef) obj).getObj() != null) {
                            ((TElPDFRef) obj).getObj().xrefAdd();
                            obj = ((TElPDFRef) obj).getObj().getObj();
                        }
                    } else {
                        obj = new TElPDFReal(FFile);
                        dict.setItemByName("Length", obj);
                    }

                    if (obj instanceof TElPDFReal) {
                        ((TElPDFReal) obj).setIntValue(str != null ? str.length : 0);
                    } else
                        throw new EElPDFError(720899, "Invalid stream dictionary");

                    dict.setRender(true);
                }
            }

            getDict().write(Stream);

            if (!FStreamLoaded) {
                refresh();
                // FSize counts the prefix, body and FEndData, but not sp_after.
                FOffset = Stream.getPosition();
                SBStreams.streamWrite(Stream, FData);
                FSize = (FData != null ? FData.length : 0);

                if (svf == null)
                    throw new EElPDFParseError(720898, "Invalid stream data");

                if (FFile.getOnDecryptStream().method.code != null) {
                    SBStreams.streamWrite(Stream, str);
                    FSize += (str != null ? str.length : 0);
                } else {
                    // Example: FStreamSize 20000 is copied in chunks of 8192, 8192 and 3616. The
                    // loop also stops early if svf runs out, and then remaining stays non-zero.
                    if (bufferSize < FStreamSize) {
                        str = new byte[bufferSize];
                        var remaining = FStreamSize;
                        var opos = svf.getPosition();
                        svf.setPosition(FStreamOffset);

                        while (remaining > 0 && SBStreams.streamSize(svf) > svf.getPosition()) {
                            var rs = SBUtils.min(remaining, bufferSize);
                            byte[][] strRef = { str };
                            rs = SBStreams.streamReadAvailable(svf, strRef, 0, (int)rs);
                            str = strRef[0];
                            SBStreams.streamWrite(Stream, str, 0, (int)rs);
                            remaining -= rs;
                        }

                        svf.setPosition(opos);

                        if (remaining != 0) {
                            /* invalid stream */
                            throw new EElPDFParseError(720898, "Invalid stream data");
                        } else
                            FSize += FStreamSize;
                    } else {
                        // Short bodies are read in one go and checked against FStreamSize before
                        // anything is written.
                        str = new byte[availableStreamSize()];

                        long opos = svf.getPosition();
                        svf.setPosition(FStreamOffset);
                        byte[][] strRef = { str };
                        int osize = SBStreams.streamReadAvailable(svf, strRef);
                        str = strRef[0];
                        svf.setPosition(opos);

                        if (FStreamSize != osize) {
                            throw new EElPDFParseError(720898, "Invalid stream data");
                        } else
                            SBStreams.streamWrite(Stream, str);

                        FSize += (str != null ? str.length : 0);
                    }
                }

                SBStreams.streamWrite(Stream, FEndData);
                FSize += (FEndData != null ? FEndData.length : 0);

                // Trailing whitespace is written last and only when present.
                if ((sp_after != null ? sp_after.length : 0) > 0)
                    SBStreams.streamWrite(Stream, sp_after);
            } else {
                super.write(Stream);
            }
        } finally {
            // Releases the working buffer on every path, including after an exception.
            byte[][] strRef = { str };
            SBUtils.releaseArray(strRef);
        }
    }

    @Override
    public TElPDFObject createCopy() {
        // Streams cannot be cloned through this method; it always throws.
        throw new EElPDFError(720897, "Failed to clone object");
    }

    /**
     * Returns the cached inflated body when present. Otherwise it returns the raw body,
     * decompressed only when the filter is FlateDecode. An empty decompression result leaves the
     * cache empty, so the next call decompresses again.
     */
    public final byte[] getDecompressedStream() {
        TZlibContext cntx = new TZlibContext();

        byte[] result = FDecompressed;

        if (((result != null) ? result.length : 0) <= 0) {
            TElPDFObject obj;
            var fltrname = SBPDFCore.getNameObjectFromDictionary(getDict(), "Filter", "", false);

            // When Filter is not a plain name, the item is resolved through a reference, and for
            // an array only its first element is used.
            if ((fltrname == null ? 0 : fltrname.length()) == 0) {
                obj = getDict().getItemByName("Filter");
                if (obj instanceof TElPDFRef) {
                    if (((TElPDFRef) obj).getObj() != null)
                        obj = ((TElPDFRef) obj).getObj().getObj();
                }

                if ((obj instanceof TElPDFArray) && (((TElPDFArray) obj).getCount() > 0)) {
                    obj = ((TElPDFArray) obj).getItems(0);
                }

                if (obj instanceof TElPDFName)
                    fltrname = ((TElPDFName) obj).getName();
            }

            // Any filter other than FlateDecode, or none at all, skips the switch and returns this
            // raw body unchanged.
            result = getStream();
            switch (SBStrUtils.compareStr(fltrname, "FlateDecode")) {
                case 0:
                    SBZlib.initializeDecompressionEx(cntx, true);
                    try {
                        try {
                            // The output arrives in pieces through handleZlibOutput, which appends
                            // them to FDecompressed.
                            SBZlib.decompressEx(cntx, result, (result != null) ? result.length : 0,
                                    new TSBZLibOutputFunc(this, "handleZlibOutput",
                                            new Class[]{byte[].class, int.class, TObject.class}),
                                    null);
                        } finally {
                            SBZlib.finalizeDecompressionEx(cntx);
                        }
                    } catch (Exception e1) {
                        /* rethrow a PDF error here */
                        if (!SBBaseClasses.defaultExceptionHandler(e1, ""))
                            throw new EElPDFError(720924, "Decompression error: %s", e1.getMessage());
                        else
                            throw e1;
                    }

                    int predID = 0;
                    int columns = 0;

                    // With no DecodeParms, the predictor is 1; Columns is read only when Predictor
                    // exceeds 1, and it defaults to 1.
                    TElPDFDictionary dparams = SBPDFCore.getDictionaryObjectFromDictionary(getDict(), "DecodeParms", false);
                    if (dparams == null)
                        predID = 1;
                    else {
                        predID = SBPDFCore.getIntObjectFromDictionary(dparams, "Predictor", 1, false);
                        if (predID <= 1)
                            columns = 0;
                        else
                            columns = SBPDFCore.getIntObjectFromDictionary(dparams, "Columns", 1, false);
                    }

                    switch (predID) {
                        case 1:
                            /* no pred. needed! */
                            break;
                        default:
                            /* pred needed! */

                            if (SBPDFUtils.isPNGPredictor(predID)) {
                                // The PNG predictor is undone in place on the cached output, using
                                // the column count from DecodeParms.
                                FDecompressed = SBPDFUtils.decodePNG(FDecompressed, 0, (FDecompressed != null) ? FDecompressed.length : 0, columns);
                            } else {
                                /* Unsupported predictor! */
                                throw new EElPDFError(720927, "Unsupported predictor algorithm: %d", predID);
                            }
                    }

                    result = FDecompressed;
                    break;
            }

            String[] fltrnameRef = { fltrname };
            SBUtils.releaseString(fltrnameRef);
        }

        return result;
    }

    public TElPDFDictionary getDict() {
        return fDict;
    }

    /**
     * Reads the body afresh on each call; nothing is cached when it comes from svf or the decrypt
     * handler.
     */
    public final byte[] getStream() {
        return rStream();
    }

    public final void setStream(byte[] value) {
        wStream(value);
    }

    /**
     * Ignored while the decrypt handler runs; during that time the body can only arrive through
     * setStream.
     */
    public final void setOrigStream(byte[] value) {
        if (!FDecryptingStream) {
            this.FOrigStream = value;
        }
    }

    public final void setDict(TElPDFDictionary value) {
        fDict = value;
        if (fDict != null) {
            // Links the dictionary back to this stream as its parent.
            fDict.FParent = this;
        }
    }

    /**
     * Bytes that wStream will insert before "endstream" on the next body replacement.
     */
    public final void setCR2(byte[] value) {
        fCR2 = SBBufferUtils.cloneArray(value);
    }

    @Override
    public void setData(byte[] value) {
        super.setData(value);
        FStreamLoaded = true;
        rStream();
    }

    /**
     * Leaves every field at its Java default, such as FStreamLoaded false and null arrays, which
     * the null checks elsewhere accept.
     */
    public TElPDFStream() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
