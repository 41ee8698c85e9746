/*
 * Decompresses a ZIP entry's LZMA data. initializeProcessing opens a decompression context sized
 * by the entry's file size. Each processBlock hands the compressed bytes to the engine with a
 * callback bound to decomprOutput, which updates the CRC and forwards the decompressed bytes to
 * the output. finalizeProcessing closes the context before the parent's finalization.
 */
package obnorix.ZIP;

import obnorix.Base.TLzmaContext;
import obnorix.Base.TSBLzmaOutputFunc;

class TElZipLzmaDecompressingUnit extends TElZipProcessingUnit {

    protected TLzmaContext FLzmaCtx = new TLzmaContext();

    protected final void decomprOutput(byte[] data, int offset, int size) {
        updateCRC32(data, 0, size);
        doOutputData(data, 0, size);
    }

    public TElZipLzmaDecompressingUnit() {
    }

    public void initializeProcessing() {
        super.initializeProcessing();

        obnorix.Base.SBLzma.initializeDecompression(FLzmaCtx, getProcessingEntry().getFileSize());
    }

    public void processBlock(byte[] data, int offset, int[] size) {
        int sz;

        sz = size[0];
        if (sz > 0) {
            try {
                // The engine always gets the block starting at index 0: with offset 4 and size 10,
                // data[4..13] is copied, while offset 0 passes the caller's array directly.
                byte[] blockData = offset == 0 ? data : obnorix.Base.SBStrUtils.copy(data, offset, sz);
                // A new callback bound by name to decomprOutput(byte[], int, int) is built for
                // each block.
                obnorix.Base.SBLzma.decompress(FLzmaCtx, blockData, sz, new TSBLzmaOutputFunc(this, "decomprOutput", new Class[]{Class.forName("[B"), Integer.TYPE, Integer.TYPE}));
            } catch (Exception e) {
                throw rethrow(e);
            }
        }
    }

    public void finalizeProcessing() {
        obnorix.Base.SBLzma.finalizeDecompression(FLzmaCtx);

        super.finalizeProcessing();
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
