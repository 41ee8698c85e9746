/*
 * Runs a bzip2 stream, held in a TBzip2Context, for chunked compression or decompression, and
 * hands each block of output bytes to a TSBBzip2OutputFunc supplied by the caller. A caller first
 * runs an initialize method, which puts a new bz_stream into the context. It then feeds data
 * through compress or decompress any number of times and finishes with the matching finalize
 * method, which ends the stream and nils the context's strm field. Each feeding call copies its
 * input slice into a TSBByteArray that the stream reads through a TSBByteArrayPointer, and it
 * drains output into a second array of the same size. The context's strm field is the only state
 * carried between calls.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public final class SBBzip2 {
    /**
     * The two messages containing %d are filled in with the library's result code through
     * SBStrUtils.format.
     */
    final static String SBzip2InitializationFailed = "Bzip2 initialization failed";
    final static String SCompressionFailed = "Compression failed, error %d";
    final static String SDecompressionFailed = "Decompression failed, error %d";

    /**
     * Replaces any stream already in the context with a new one before initializing it, and raises
     * EElBzip2Error for any nonzero result from bz2_bzCompressInit; block size, verbosity and work
     * factor pass straight through.
     */
    public final static void initializeCompression(TBzip2Context INContext, int INBlockSize100k, int INVerbosity, int INWorkFactor) {
        try {
            INContext.strm = new bz_stream();
            if (SBBzlib.bz2_bzCompressInit(INContext.strm, INBlockSize100k, INVerbosity, INWorkFactor) != 0) throw new EElBzip2Error(SBzip2InitializationFailed);
        } catch (Throwable e) {
            // Passes every failure on unchanged through rethrow, checked exceptions included.
            throw rethrow(e);
        }
    }

    /**
     * Puts a new stream into the context and initializes it for decompression, passing INSmall on
     * to bz2_bzDecompressInit.
     */
    public final static void initializeDecompression(TBzip2Context INContext, int INVerbosity, boolean INSmall) {
        INContext.strm = new bz_stream();
        SBBzlib.bz2_bzDecompressInit(INContext.strm, INVerbosity, INSmall);
    }

    /**
     * Output is drained through a window as large as the input. With INLen 1000, each round offers
     * 1000 free bytes. If bzip2 writes 300, avail_out drops to 700 and those 300 bytes go to the
     * callback. The loop repeats only while avail_out is 0, that is, while a round filled the
     * whole window. A false result from the callback ends the call at once.
     */
    public final static void compress(TBzip2Context INContext, byte[] INData, int INIndex, int INLen, TSBBzip2OutputFunc INOutputFunc, TObject INExtraData) {
        try {
            int LBzip2Res = 0;
            byte[] LOutBuf = new byte[0];
            TSBByteArray LSource;
            TSBByteArray LDest;
            TSBByteArrayPointer LSourcePtr;
            TSBByteArrayPointer LDestPtr;
            TSBBzip2OutputFunc LFunc;
            int LCount = 0;
            LFunc = new TSBBzip2OutputFunc();
            // Only the deep copy LFunc is invoked, never INOutputFunc itself.
            INOutputFunc.fpcDeepCopy(LFunc);
            LSource = new TSBByteArray(INLen);
            LDest = new TSBByteArray(INLen);
            LSourcePtr = new TSBByteArrayPointer(LSource, "source");
            LDestPtr = new TSBByteArrayPointer(LDest, "dest");
            try {
                for (LCount = 0; LCount <= INLen - 1; LCount++) {
                    // Masking with 0xff and casting back keeps the byte value; the copy is indexed
                    // from zero, whatever INIndex is.
                    LSource.setData((byte) ((int) INData[LCount + INIndex] & 0xff), LCount);
                }
                INContext.strm.next_in = LSourcePtr;
                INContext.strm.avail_in = INLen;
                do {
                    INContext.strm.next_out = LDestPtr;
                    // Resetting Offset to 0 makes each round write from the start of LDest, which
                    // overwrites bytes that the previous round already handed on.
                    INContext.strm.next_out.Offset = 0;
                    INContext.strm.avail_out = INLen;
                    // action 0 = BZ_RUN, expected result 1 = BZ_RUN_OK
                    LBzip2Res = SBBzlib.bz2_bzCompress(INContext.strm, 0);
                    if (LBzip2Res != 1)  throw new Exception(SBStrUtils.format(SCompressionFailed, new Object[]{Integer.valueOf(LBzip2Res).toString()}));
                    if ((INLen - INContext.strm.avail_out) > 0) {
                        // LOutBuf is resized to exactly this round's byte count, so the callback
                        // gets an array holding only the new output.
                        LOutBuf = (byte[])system.fpc_setlength_dynarr_generic(LOutBuf, new byte[(INLen - INContext.strm.avail_out)], false, true);
                        for (LCount = 0; LCount <= (INLen - INContext.strm.avail_out) - 1; LCount++) {
                            LOutBuf[LCount] = (byte) ((int) LDest.getData(LCount) & 0xff);
                        }
                        if (!LFunc.invoke(LOutBuf, 0, INLen - INContext.strm.avail_out, INExtraData)) return;
                    }
                } while (!(INContext.strm.avail_out != 0));
            } finally {
                {
                    // The pointers and arrays are freed on normal return, on an early return from
                    // the callback, and on an exception; the stream stays in the context for later
                    // calls.
                    Object[] __freeObject__ = new Object[]{LSourcePtr};
                    SBUtils.freeAndNil(__freeObject__);
                    LSourcePtr = (TSBByteArrayPointer)__freeObject__[0];
                }
                {
                    Object[] __freeObject__ = new Object[]{LDestPtr};
                    SBUtils.freeAndNil(__freeObject__);
                    LDestPtr = (TSBByteArrayPointer)__freeObject__[0];
                }
                {
                    Object[] __freeObject__ = new Object[]{LSource};
                    SBUtils.freeAndNil(__freeObject__);
                    LSource = (TSBByteArray)__freeObject__[0];
                }
                {
                    Object[] __freeObject__ = new Object[]{LDest};
                    SBUtils.freeAndNil(__freeObject__);
                    LDest = (TSBByteArray)__freeObject__[0];
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Issues BZ_FINISH with no input and drains output through a fixed 65536-byte buffer until a
     * round leaves free space. It then ends the stream and nils INContext.strm, so the context
     * needs initializeCompression again before reuse. For example, if 70000 bytes remain, the
     * first round fills all 65536 bytes and repeats, and the second writes 4464 and stops.
     */
    public final static void finalizeCompression(TBzip2Context INContext, TSBBzip2OutputFunc INOutputFunc, TObject INExtraData) {
        int LBzip2Res = 0;
        byte[] LOutBuf = new byte[0];
        TSBByteArray LDest;
        TSBByteArrayPointer LDestPtr;
        TSBBzip2OutputFunc LFunc;
        final int LBufSize = 65536;
        LFunc = new TSBBzip2OutputFunc();
        INOutputFunc.fpcDeepCopy(LFunc);
        LDest = new TSBByteArray(LBufSize);
        LDestPtr = new TSBByteArrayPointer(LDest, "dest");
        try {
            // Null input with avail_in of 0 tells bzip2 that all data has already been supplied
            // through compress.
            INContext.strm.next_in = null;
            INContext.strm.avail_in = 0;
            do {
                INContext.strm.next_out = LDestPtr;
                INContext.strm.next_out.Offset = 0;
                INContext.strm.avail_out = LBufSize;
                // action 2 = BZ_FINISH, expected result 3 = BZ_FINISH_OK or 4 = BZ_STREAM_END
                LBzip2Res = SBBzlib.bz2_bzCompress(INContext.strm, 2);
                if (!(LBzip2Res == 3 || LBzip2Res == 4))  throw rethrow(new Exception(SBStrUtils.format(SCompressionFailed, new Object[]{Integer.valueOf(LBzip2Res).toString()})));
                if ((LBufSize - INContext.strm.avail_out) > 0) {
                    LOutBuf = (byte[])system.fpc_setlength_dynarr_generic(LOutBuf, new byte[(LBufSize - INContext.strm.avail_out)], false, true);
                    // LLast is the last index of the produced bytes, so the while loop copies
                    // indexes 0 through count minus 1.
                    int LLast = LBufSize - INContext.strm.avail_out;
                    int LIndex = -1;
                    LLast -= 1;
                    while (LIndex < LLast) {
                        ++LIndex;
                        LOutBuf[LIndex] = (byte) ((int) LDest.getData(LIndex) & 0xff);
                    }
                    // A false result from the callback skips the remaining rounds, but the stream
                    // is still ended and freed below.
                    if (!(LFunc.invoke(LOutBuf, 0, LBufSize - INContext.strm.avail_out, INExtraData))) break;
                }
            } while (!(INContext.strm.avail_out != 0));
            SBBzlib.bz2_bzCompressEnd(INContext.strm);
            {
                Object[] __freeObject__ = new Object[]{INContext.strm};
                SBUtils.freeAndNil(__freeObject__);
                INContext.strm = (bz_stream)__freeObject__[0];
            }
        } finally {
            {
                // If the loop throws, only these buffers are freed, because bz2_bzCompressEnd is
                // never reached and the stream stays in the context.
                Object[] __freeObject__ = new Object[]{LDestPtr};
                SBUtils.freeAndNil(__freeObject__);
                LDestPtr = (TSBByteArrayPointer)__freeObject__[0];
            }
            {
                Object[] __freeObject__ = new Object[]{LDest};
                SBUtils.freeAndNil(__freeObject__);
                LDest = (TSBByteArray)__freeObject__[0];
            }
        }
    }

    /**
     * Follows the same copy and drain pattern as compress, again with an output window the size of
     * the input. The loop stops when bzip2 returns 4 or a round leaves free space. For example, if
     * 100 compressed bytes expand to 250, the rounds yield 100, then 100, then 50, and the loop
     * then stops. The callback's boolean result is not consulted, so every round's output is
     * delivered.
     */
    public final static void decompress(TBzip2Context INContext, byte[] INData, int INIndex, int INLen, TSBBzip2OutputFunc INOutputFunc, TObject INExtraData) {
        try {
            int LBzip2Res = 0;
            byte[] LOutBuf = new byte[0];
            TSBByteArray LSource;
            TSBByteArray LDest;
            TSBByteArrayPointer LSourcePtr;
            TSBByteArrayPointer LDestPtr;
            TSBBzip2OutputFunc LFunc;
            int LCount = 0;
            LFunc = new TSBBzip2OutputFunc();
            INOutputFunc.fpcDeepCopy(LFunc);
            LSource = new TSBByteArray(INLen);
            LDest = new TSBByteArray(INLen);
            LSourcePtr = new TSBByteArrayPointer(LSource, "source");
            LDestPtr = new TSBByteArrayPointer(LDest, "dest");
            try {
                for (LCount = 0; LCount <= INLen - 1; LCount++) {
                    LSource.setData((byte) ((int) INData[LCount + INIndex] & 0xff), LCount);
                }
                INContext.strm.next_in = LSourcePtr;
                INContext.strm.avail_in = INLen;
                do {
                    INContext.strm.next_out = LDestPtr;
                    INContext.strm.next_out.Offset = 0;
                    INContext.strm.avail_out = INLen;
                    LBzip2Res = SBBzlib.bz2_bzDecompress(INContext.strm);
                    // accepted results: 0 = BZ_OK, 1 = BZ_RUN_OK, 4 = BZ_STREAM_END
                    if (!(LBzip2Res == 1 || LBzip2Res == 4 || LBzip2Res == 0))  throw new Exception(SBStrUtils.format(SDecompressionFailed, new Object[]{Integer.valueOf(LBzip2Res)}));
                    // A round that yields no bytes makes no callback.
                    if ((INLen - INContext.strm.avail_out) > 0) {
                        LOutBuf = (byte[])system.fpc_setlength_dynarr_generic(LOutBuf, new byte[(INLen - INContext.strm.avail_out)], false, true);
                        for (LCount = 0; LCount <= (INLen - INContext.strm.avail_out) - 1; LCount++) {
                            LOutBuf[LCount] = (byte) ((int) LDest.getData(LCount) & 0xff);
                        }
                        LFunc.invoke(LOutBuf, 0, INLen - INContext.strm.avail_out, INExtraData);
                    }
                } while (!(LBzip2Res == 4 || INContext.strm.avail_out != 0));
            } finally {
                {
                    Object[] __freeObject__ = new Object[]{LSourcePtr};
                    SBUtils.freeAndNil(__freeObject__);
                    LSourcePtr = (TSBByteArrayPointer)__freeObject__[0];
                }
                {
                    Object[] __freeObject__ = new Object[]{LDestPtr};
                    SBUtils.freeAndNil(__freeObject__);
                    LDestPtr = (TSBByteArrayPointer)__freeObject__[0];
                }
                {
                    Object[] __freeObject__ = new Object[]{LSource};
                    SBUtils.freeAndNil(__freeObject__);
                    LSource = (TSBByteArray)__freeObject__[0];
                }
                {
                    Object[] __freeObject__ = new Object[]{LDest};
                    SBUtils.freeAndNil(__freeObject__);
                    LDest = (TSBByteArray)__freeObject__[0];
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Ends the decompression stream and nils INContext.strm; no output is delivered here.
     */
    public final static void finalizeDecompression(TBzip2Context INContext, TSBBzip2OutputFunc INOutputFunc, TObject INExtraData) {
        TSBBzip2OutputFunc LFunc;
        LFunc = new TSBBzip2OutputFunc();
        INOutputFunc.fpcDeepCopy(LFunc);
        SBBzlib.bz2_bzDecompressEnd(INContext.strm);
        {
            Object[] __freeObject__ = new Object[]{INContext.strm};
            SBUtils.freeAndNil(__freeObject__);
            INContext.strm = (bz_stream)__freeObject__[0];
        }
    }

    // Rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because the cast to T is erased, nothing is checked at run time and the original
        // exception object is thrown; the RuntimeException return type only lets callers write
        // throw rethrow(e).
        throw (T) thrown;
    }

}
