/*
 * Compresses a stream with bzip2 as a processing unit. initializeProcessing prepares the context
 * using FCompressionLevel, which defaults to 9. Each processBlock call adds the uncompressed input
 * to the CRC and passes it to the compressor. Compressed bytes come back through the comprOutput
 * callback, which forwards them to doOutputData. finalizeProcessing flushes the compressor through
 * the same callback before the base finalization runs.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBzip2;
import obnorix.Base.TBzip2Context;
import obnorix.Base.TSBBzip2OutputFunc;

class TElZipBZip2CompressingUnit extends TElZipProcessingUnit {
    // region Data

    protected TBzip2Context FBZip2Ctx;
    protected int FCompressionLevel;

    // endregion

    // region Properties access methods

    public int getCompressionLevel() {
        return FCompressionLevel;
    }

    public void setCompressionLevel(int value) {
        // The level is only read in initializeProcessing, so a change applies to the next run.
        FCompressionLevel = value;
    }

    // endregion

    // region Constructor

    public TElZipBZip2CompressingUnit() {
        super();
        FBZip2Ctx = new TBzip2Context();
        FCompressionLevel = 9;
    }

    // endregion

    // region Event handlers

    protected final boolean comprOutput(byte[] buffer, int ptr, int bytesAvailable, TObject Tag) {
        // no error handling needed
        doOutputData(buffer, ptr, bytesAvailable);
        return true;
    }

    // endregion

    // region Methods

    @Override
    public void initializeProcessing() {
        super.initializeProcessing();
        SBBzip2.initializeCompression(FBZip2Ctx, FCompressionLevel, 0, 30);
    }

    @Override
    public void processBlock(byte[] buffer, int bufPos, int[] bytesAvailable) {
        if (bytesAvailable[0] > 0) {
            // The CRC is computed from bufPos, so it covers the same bytes that are compressed.
            updateCRC32(buffer, bufPos, bytesAvailable[0]);
            // The output callback is bound by method name and parameter types, so comprOutput's
            // signature must stay as declared.
            SBBzip2.compress(FBZip2Ctx, buffer, bufPos, bytesAvailable[0], new TSBBzip2OutputFunc(this, "comprOutput", new Class[]{byte[].class, int.class, int.class, TObject.class}), null);
        }
    }

    @Override
    public void finalizeProcessing() {
        // The flush can emit further output, so it must run before super.finalizeProcessing.
        SBBzip2.finalizeCompression(FBZip2Ctx, new TSBBzip2OutputFunc(this, "comprOutput", new Class[]{byte[].class, int.class, int.class, TObject.class}), null);
        super.finalizeProcessing();
    }

    // endregion
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
