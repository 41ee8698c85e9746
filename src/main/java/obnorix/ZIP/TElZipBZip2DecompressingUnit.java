/*
 * Decompresses a bzip2 stream as a processing unit. Each processBlock call passes compressed input
 * to the decompressor. Decompressed bytes arrive through decomprOutput, which adds them to the CRC
 * and forwards them to doOutputData, so the checksum covers the output and not the input.
 * finalizeProcessing flushes any remaining output through the same callback.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBzip2;
import obnorix.Base.TBzip2Context;
import obnorix.Base.TSBBzip2OutputFunc;

class TElZipBZip2DecompressingUnit extends TElZipProcessingUnit {
    // region Data

    protected TBzip2Context FBZip2Ctx;
    protected int FCompressionLevel;

    // endregion

    // region Constructor

    public TElZipBZip2DecompressingUnit() {
        super();
        FBZip2Ctx = new TBzip2Context();
    }

    // endregion

    // region Event handlers

    protected final boolean decomprOutput(byte[] buffer, int ptr, int bytesAvailable, TObject Tag) {
        // no error handling needed
        updateCRC32(buffer, ptr, bytesAvailable);
        // The CRC is updated before forwarding, so it already includes every byte handed
        // downstream.
        doOutputData(buffer, ptr, bytesAvailable);
        return true;
    }

    // endregion

    // region Methods

    @Override
    public void initializeProcessing() {
        super.initializeProcessing();
        SBBzip2.initializeDecompression(FBZip2Ctx, 0, false);
    }

    @Override
    public void processBlock(byte[] buffer, int bufPos, int[] bytesAvailable) {
        if (bytesAvailable[0] > 0)
            SBBzip2.decompress(FBZip2Ctx, buffer, bufPos, bytesAvailable[0], new TSBBzip2OutputFunc(this, "decomprOutput", new Class[]{byte[].class, int.class, int.class, TObject.class}), null);
    }

    @Override
    public void finalizeProcessing() {
        // The final flush may still produce output and CRC updates, so it comes before
        // super.finalizeProcessing.
        SBBzip2.finalizeDecompression(FBZip2Ctx, new TSBBzip2OutputFunc(this, "decomprOutput", new Class[]{byte[].class, int.class, int.class, TObject.class}), null);
        super.finalizeProcessing();
    }

    // endregion
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
