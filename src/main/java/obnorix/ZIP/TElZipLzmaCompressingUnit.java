/*
 * Compresses a ZIP entry with LZMA by giving the LZMA engine callbacks that pull raw bytes from
 * the input stream and push compressed bytes through the unit's output method. The constructor
 * binds the input and output callbacks by reflection to doInputData and doOutputData.
 * initializeProcessing then opens the compression context with the entry's file size and the held
 * callbacks. processBlock rewinds the input stream and runs the whole compression in one call, and
 * finalizeProcessing closes the context before the parent finishes. The CRC is updated on the raw
 * input as the engine reads it.
 */
package obnorix.ZIP;

import obnorix.Base.TElStream;
import obnorix.Base.TLzmaContext;
import obnorix.Base.TSBLzmaInputFunc;
import obnorix.Base.TSBLzmaOutputFunc;
import obnorix.Base.TSBLzmaProgressFunc;

class TElZipLzmaCompressingUnit extends TElZipProcessingUnit {
    protected TElStream FInputStream;
    protected TLzmaContext FLzmaCtx = new TLzmaContext();
    protected TSBLzmaOnProgressFunc DoProgressFunc = new TSBLzmaOnProgressFunc();
    protected TSBLzmaInputFunc DoInputFunc = new TSBLzmaInputFunc();
    protected TSBLzmaOutputFunc DoOutputFunc = new TSBLzmaOutputFunc();
    protected int FCompressionLevel;

    public int getCompressionLevel() {
        return FCompressionLevel;
    }

    /**
     * Returns a deep copy, so a caller changing the result does not change the callback the unit
     * holds.
     */
    public obnorix.Base.TSBLzmaInputFunc getDoInput() {
        obnorix.Base.TSBLzmaInputFunc result = new obnorix.Base.TSBLzmaInputFunc();
        DoInputFunc.fpcDeepCopy(result);
        return result;
    }

    public obnorix.Base.TSBLzmaOutputFunc getDoOutput() {
        obnorix.Base.TSBLzmaOutputFunc result = new obnorix.Base.TSBLzmaOutputFunc();
        DoOutputFunc.fpcDeepCopy(result);
        return result;
    }

    public TSBLzmaOnProgressFunc getDoProgress() {
        TSBLzmaOnProgressFunc result = new TSBLzmaOnProgressFunc();
        DoProgressFunc.fpcDeepCopy(result);
        return result;
    }

    public obnorix.Base.TElStream getInputStream() {
        return FInputStream;
    }

    public void setCompressionLevel(int Value) {
        FCompressionLevel = Value;
    }

    public void setDoInput(obnorix.Base.TSBLzmaInputFunc Value) {
        // Copies Value's contents into the existing callback object rather than replacing the
        // field; a null Value throws NullPointerException.
        Value.fpcDeepCopy(DoInputFunc);
    }

    public void setDoOutput(obnorix.Base.TSBLzmaOutputFunc Value) {
        Value.fpcDeepCopy(DoOutputFunc);
    }

    public void setDoProgress(TSBLzmaOnProgressFunc Value) {
        Value.fpcDeepCopy(DoProgressFunc);
    }

    public void setInputStream(obnorix.Base.TElStream Value) {
        FInputStream = Value;
    }

    @Override
    public void Destroy() {
        FInputStream = null;
        super.Destroy();
    }

    @Override
    public void initializeProcessing() {
        super.initializeProcessing();
        // Set before the LZMA context is opened, so the entry's header already carries this value
        // when compression starts.
        getProcessingEntry().setVersionToExtract(63);

        // The entry's file size is passed as the expected input length, and the engine receives
        // the callback field objects themselves.
        obnorix.Base.SBLzma.initializeCompression(FLzmaCtx, FCompressionLevel, getProcessingEntry().getFileSize(), DoOutputFunc, DoInputFunc, (TSBLzmaProgressFunc) (Object) DoProgressFunc);
    }

    @Override
    public void processBlock(byte[] Block, int BlockOffset, int[] BlockSize) {
        // The block's bytes are never used; any positive size triggers compression of the whole
        // input stream from position 0.
        if (BlockSize[0] > 0) {
            getInputStream().setPosition(0);
            obnorix.Base.SBLzma.compress(FLzmaCtx);

            // Reports the full entry size as consumed, e.g. a 1000-byte entry sets BlockSize[0] to
            // 1000 after one call.
            BlockSize[0] = (int) getProcessingEntry().getFileSize();
        }
    }

    @Override
    public void finalizeProcessing() {
        obnorix.Base.SBLzma.finalizeCompression(FLzmaCtx);
        super.finalizeProcessing();
    }

    /**
     * Input callback for the engine; a result of 0 with no stream set means no data, and the CRC
     * covers exactly the bytes read.
     */
    public final int doInputData(byte[] buffer, int bufferStart, int size) {
        int result;
        if (getInputStream() == null) {
            result = 0;
        } else {
            result = getInputStream().read(buffer, bufferStart, size);
            updateCRC32(buffer, bufferStart, result);
        }
        return result;
    }

    public TElZipLzmaCompressingUnit() {
        // The LZMA callbacks are bound to this unit's methods by name.
        try {
            // "[B" is the byte[] class, so the signature matches doInputData(byte[], int, int);
            // setDoInput copies tempVar into the held field.
            obnorix.Base.TSBLzmaInputFunc tempVar = new obnorix.Base.TSBLzmaInputFunc(this, "doInputData", new Class[]{Class.forName("[B"), Integer.TYPE, Integer.TYPE});
            setDoInput(tempVar);
            obnorix.Base.TSBLzmaOutputFunc tempVar2 = new obnorix.Base.TSBLzmaOutputFunc(this, "doOutputData", new Class[]{Class.forName("[B"), Integer.TYPE, Integer.TYPE});
            setDoOutput(tempVar2);
            // Default level when setCompressionLevel is never called.
            FCompressionLevel = 5;
        } catch (ClassNotFoundException e) {
            // Rethrows the checked exception unchanged, without wrapping it.
            throw rethrow(e);
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
