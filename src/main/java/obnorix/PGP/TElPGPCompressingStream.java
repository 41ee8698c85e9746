/*
 * Compresses bytes read from the input with zlib (algorithm 1, or 2 treated as 1) or bzip2
 * (algorithm 3), and emits them inside a PGP compressed-data packet held in FCompressed.
 * initialize prepares the chosen compressor and starts the packet's save with its read, write and
 * finish events bound back to this stream. Each dataAvailable reads up to 65536 bytes and
 * compresses them into the internal buffer FBuffer. It then calls FCompressed.dataAvailable
 * repeatedly while onEntityRead drains FBuffer into the packet, and onEntityWrite passes the
 * packet's bytes to the output. When readFromInput sets its flag and FState is not 255, the
 * compressor is finalized, FLastChunk is raised and the tail is drained the same way.
 */
package obnorix.PGP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBBzip2;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TBzip2Context;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBBzip2OutputFunc;
import obnorix.Base.TZlibContext;

public class TElPGPCompressingStream extends TElPGPStream {
    /**
     * zlib state, used only while FAlgorithm is 1.
     */
    protected TZlibContext strm = new TZlibContext();
    /**
     * bzip2 state, used only while FAlgorithm is 3.
     */
    protected TBzip2Context bz_strm = new TBzip2Context();
    /**
     * Packet writer that pulls compressed bytes through onEntityRead; this stream creates and
     * frees it.
     */
    protected TElPGPCompressed FCompressed = new TElPGPCompressed();
    /**
     * Defaults to 9; the setter accepts only 1 to 9.
     */
    int FCompressionLevel;
    /**
     * Defaults to 1; values other than 1, 2 and 3 make initialize and processBlock throw.
     */
    int FAlgorithm;

    @Override
    public void Destroy() {
        // The one-element array lets freeAndNil replace the reference, which is then written back
        // to the field.
        Object[] temp = {FCompressed};
        SBUtils.freeAndNil(temp);
        FCompressed = (TElPGPCompressed) temp[0];
        super.Destroy();
    }

    @Override
    protected void initialize() {
        // algorithm 2 is handled the same way as algorithm 1
        if (FAlgorithm == 2)
            FAlgorithm = 1;

        switch (FAlgorithm) {
            case 1:
                SBZlib.initializeCompressionEx(strm, FCompressionLevel);
                break;
            case 3:
                SBBzip2.initializeCompression(bz_strm, FCompressionLevel, 0, 30);
                break;
            default:
                throw new EElPGPCompressionStreamException("Unknown compression algorithm: [%d]");
        }

        FCompressed.setOldPacket(FUseOldPackets);
        FCompressed.setAsyncMode(true);
        // The handlers are bound by method name with explicit parameter types, so renaming
        // onEntityRead, onEntityWrite, onEntityFinish or onEntityTempStream, or changing their
        // signatures, breaks the binding.
        FCompressed.setOnRead(new TSBPGPReadEvent(this, "onEntityRead",
                new Class[]{TObject.class, TObject.class, new byte[][]{}.getClass(), Integer.TYPE, new int[]{}.getClass(), TSBBoolean.class}));
        FCompressed.setOnWrite(new TSBPGPWriteEvent(this, "onEntityWrite",
                new Class[]{TObject.class, TObject.class, new byte[]{}.getClass(), Integer.TYPE, Integer.TYPE}));
        FCompressed.setOnFinish(new TNotifyEvent(this, "onEntityFinish", new Class[]{TObject.class}));
        FCompressed.setOnTemporaryStream(new TSBPGPTemporaryStreamEvent(this, "onEntityTempStream",
                new Class[]{TObject.class, TElPGPCreateStreamEventParams.class}));
        FCompressed.setOldPacket(getUseOldPackets());
        FCompressed.setWriteFixedLength(getUseOldPackets());
        // After the fold above, a stream set to algorithm 2 writes 1 into the packet header.
        FCompressed.setAlgorithm((byte) (FAlgorithm & 0xFF));
        // Saving starts once here; afterwards each drain loop calls FCompressed.dataAvailable to
        // move FBuffer's contents into the packet.
        FCompressed.save(null, null);
    }

    @Override
    protected void processBlock(byte[] data, int start, int size) {
        // Only 1 and 3 can reach here once initialize has folded 2 into 1.
        switch (FAlgorithm) {
            case 1:
                processBlockZIP(data, start, size);
                break;
            case 3:
                processBlockBZIP2(data, start, size);
                break;
            default:
                throw new EElPGPCompressionStreamException("Unknown compression algorithm: [%d]");
        }
    }

    protected final void processBlockZIP(byte[] data, int start, int size) {
        byte[] _data;
        _data = new byte[0];
        try
        {
            int nBytes;

            // An empty block writes nothing and leaves FTempBuffer and FBuffer untouched.
            if (size <= 0)
                return;

            // The output buffer is the input size plus a fixed 33280-byte margin, so a 65536-byte
            // block needs 98816 bytes.
            nBytes = size + 33280;
            // FTempBuffer only grows, never shrinks, so one allocation serves every later block of
            // equal or smaller size.
            if (Integer.compareUnsigned(FTempBufferSize, nBytes) < 0)
            {
                FTempBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FTempBuffer, new byte[nBytes], false, true);
                FTempBufferSize = nBytes;
            }

            try
            {
                // compressEx takes a whole array starting at index 0, so the slice is copied out
                // first.
                _data = SBStrUtils.sbCopy(data, start, size);
                byte[][] output = {FTempBuffer};
                int[] outputSize = {nBytes};
                // The compressed buffer and its written length come back through the one-element
                // arrays.
                SBZlib.compressEx(strm, _data, size, output, outputSize, false);
                FTempBuffer = output[0];
                nBytes = outputSize[0];
            }
            catch (Exception e)
            {
                // When the default handler returns false the error is wrapped in
                // EElPGPCompressionStreamException; otherwise the original exception propagates.
                if (!SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw new EElPGPCompressionStreamException(e.getMessage());
                else
                    throw e;
            }
            writeToInternalBuffer(FTempBuffer, 0, nBytes);

            // Repeats until onEntityRead has consumed all of FBuffer.
            while ((FBuffer != null ? FBuffer.length : 0) > 0) {
                FCompressed.dataAvailable();
            }
        }
        finally
        {
            byte[][] temp = {_data};
            SBUtils.releaseArray(temp);
            _data = temp[0];
        }
    }

    protected final void processBlockBZIP2(byte[] data, int start, int size) {
        if (size <= 0)
            return;

        try {
            // bzip2 hands each output chunk to bzip2Output, which appends it to FBuffer.
            SBBzip2.compress(bz_strm, data, start, size, new TSBBzip2OutputFunc(this, "bzip2Output",
                    new Class[]{new byte[]{}.getClass(), Integer.TYPE, Integer.TYPE, TObject.class}), null);
        } catch (Exception e) {
            if (!SBBaseClasses.defaultExceptionHandler(e, ""))
                throw new EElPGPCompressionStreamException(e.getMessage());
            else
                throw e;
        }

        while ((FBuffer != null ? FBuffer.length : 0) > 0) {
            FCompressed.dataAvailable();
        }
    }

    final boolean bzip2Output(byte[] data, int Offset, int Size, TObject Sender) {
        writeToInternalBuffer(data, Offset, Size);
        return true;
    }

    @Override
    public void dataAvailable() {
        TSBBoolean hasMore = new TSBBoolean();
        byte[] data = new byte[0];
        try {
            TSBBoolean.assign(false).fpcDeepCopy(hasMore);
            data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[65536], false, true);
            byte[][] input = {data};
            int readBytes = readFromInput(input, 65536, hasMore);
            data = input[0];
            // Kept false while ordinary blocks drain, so onEntityRead does not report the packet
            // finished early.
            FLastChunk = false;

            processBlock(data, 0, readBytes);

            // FState becomes 255 in onEntityFinish, so a packet that has already finished is not
            // finalized a second time.
            if (TSBBoolean.and(hasMore, FState != 255)) {

                switch (FAlgorithm) {
                    case 1:
                        int finalSize;
                        try {
                            byte[][] output = {data};
                            int[] outputSize = {65536};
                            // The zlib tail is written back into the 65536-byte read buffer, and
                            // its length is returned through outputSize.
                            SBZlib.finalizeCompressionEx(strm, output, outputSize);
                            data = output[0];
                            finalSize = outputSize[0];
                        } catch (Exception e) {
                            if (!SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw new EElPGPCompressionStreamException(e.getMessage());
                            else
                                throw e;
                        }
                        writeToInternalBuffer(data, 0, finalSize);
                        break;
                    case 3:
                        try {
                            // The bzip2 tail arrives through bzip2Output rather than a returned
                            // buffer.
                            SBBzip2.finalizeCompression(bz_strm,
                                    new TSBBzip2OutputFunc(this, "bzip2Output",
                                            new Class[]{new byte[]{}.getClass(), Integer.TYPE, Integer.TYPE, TObject.class}), null);
                        } catch (Exception e) {
                            if (!SBBaseClasses.defaultExceptionHandler(e, ""))
                                throw new EElPGPCompressionStreamException(e.getMessage());
                            else
                                throw e;
                        }
                        break;
                }

                // Raised before the last drain so that onEntityRead reports Finished once FBuffer
                // empties.
                FLastChunk = true;

                while ((FBuffer != null ? FBuffer.length : 0) > 0)
                    FCompressed.dataAvailable();
            }
        }
        finally {
            byte[][] temp = {data};
            SBUtils.releaseArray(temp);
            data = temp[0];
        }
    }

    /**
     * Gives the packet min(FBuffer length, DesiredSize) bytes and shifts the remainder to the
     * front; e.g. with 100 buffered and 64 desired, 64 are copied, 36 remain and Finished is
     * false. Data[0] must hold at least DesiredSize bytes.
     */
    protected final void onEntityRead(TObject Sender, TObject Entity, byte[][] Data,
                                      int DesiredSize, int[] ReadBytes, TSBBoolean Finished) {
        ReadBytes[0] = (int) SBUtils.min((long) (FBuffer != null ? FBuffer.length : 0), (long) DesiredSize);
        SBBufferUtils.sbMove(FBuffer, 0, Data[0], 0, ReadBytes[0]);
        SBBufferUtils.sbMove(FBuffer, ReadBytes[0], FBuffer, 0,
                (FBuffer != null ? FBuffer.length : 0) - ReadBytes[0]);
        FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer,
                new byte[(FBuffer != null ? FBuffer.length : 0) - ReadBytes[0]], false, true);
        // With bytes left, the packet is not finished; once empty, FLastChunk decides.
        if ((FBuffer != null ? FBuffer.length : 0) != 0)
            TSBBoolean.assign(false).fpcDeepCopy(Finished);
        else
            TSBBoolean.assign(FLastChunk).fpcDeepCopy(Finished);
    }

    protected final void onEntityWrite(TObject Sender, TObject Entity, byte[] Buffer, int Offset, int Size) {
        writeToOutput(Buffer, Offset, Size);
    }

    protected final void onEntityFinish(TObject Sender) {
        // Marks the packet as finished, which dataAvailable checks before finalizing.
        FState = 255;
        if (FOnFinish.method.code != null)
            FOnFinish.invoke(this);

        // Lets the next stream in the chain process what this stream has written.
        if (FPassTo != null)
            FPassTo.dataAvailable();
    }


    public int getAlgorithm() {
        return FAlgorithm;
    }

    public int getCompressionLevel() {
        return FCompressionLevel;
    }

    @Override
    protected void nFinalize() {
    }

    public void setAlgorithm(int newValue) {
        FAlgorithm = newValue;
    }

    public final void setCompressionLevel(int newValue) {
        // Values outside 1 to 9 are ignored, so setting 0 keeps the current level.
        if (newValue >= 1 && newValue <= 9) {
            FCompressionLevel = newValue;
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    {
        FCompressionLevel = 9;
        FAlgorithm = 1;
    }
}
