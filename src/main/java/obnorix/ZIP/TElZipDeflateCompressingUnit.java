/*
 * Compresses a ZIP entry's data with zlib deflate as one unit of a processing chain.
 * initializeProcessing sets up FZLibCtx. Each processBlock call adds the raw input to the running
 * CRC32, compresses it and passes the compressed bytes on through doOutputData. finalizeProcessing
 * flushes what zlib still holds before the base class finishes. FZLibCtx is shared by these calls,
 * so they must run in that order, and level and Deflate64 settings count only if set before
 * initializeProcessing.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TZlibContext;

class TElZipDeflateCompressingUnit extends TElZipProcessingUnit
{
    protected TZlibContext FZLibCtx = new TZlibContext();
    /**
     * Default level 6, passed unchanged to initializeCompressionEx; the setter does no range
     * check.
     */
    protected int FCompressionLevel = 6;
    protected boolean FDeflate64 = false;

	static
	{
		fpc_init_typed_consts_helper();
	}

    public TElZipDeflateCompressingUnit()
    {
        super();
    }

    @Override
    public void initializeProcessing()
    {
        super.initializeProcessing();
        // The Deflate64 flag changes only the third argument, 15 or 16, that goes with the level.
        if (!FDeflate64)
            SBZlib.initializeCompressionEx(FZLibCtx, FCompressionLevel, 15);
        else
            SBZlib.initializeCompressionEx(FZLibCtx, FCompressionLevel, 16);
    }

    @Override
    public void processBlock(byte[] buffer, int bufferOffset, int[] dataSize)
    {
        byte[] outBuf = new byte[]{};
        int outBufferSize = 0;
		// A size of zero or less gives no output and leaves the CRC unchanged.
		if (dataSize[0] > 0)
        {
            // The CRC is computed from bufferOffset, so it covers the bytes that are compressed.
            updateCRC32(buffer, bufferOffset, dataSize[0]);
            // getting new buffer size
            outBufferSize = dataSize[0] + 33280;
            // The output buffer is the input size plus a fixed margin of 33280 bytes, so 1000
            // input bytes get a 34280-byte buffer.
            outBuf = (byte[])system.fpc_setlength_dynarr_generic(outBuf, new byte[outBufferSize], false, true);
            // Single-element holders let compressEx replace the buffer and report the number of
            // bytes it produced; both are read back after the call.
            byte[][] outBufHolder = new byte[][]{outBuf};
            int[] outSizeHolder = new int[]{outBufferSize};
            // With a nonzero offset the block is first copied into a new array that starts at
            // zero, because compressEx takes only an array and a length; the copy is released
            // afterwards.
            if (bufferOffset > 0)
            {
                byte[] buf = SBStrUtils.copy(buffer, bufferOffset, dataSize[0]);
                SBZlib.compressEx(FZLibCtx, buf, dataSize[0], outBufHolder, outSizeHolder, false);
                SBUtils.releaseArray(new byte[][]{buf});
            }
            else
            {
                SBZlib.compressEx(FZLibCtx, buffer, dataSize[0], outBufHolder, outSizeHolder, false);
            }
            outBuf = outBufHolder[0];
            outBufferSize = outSizeHolder[0];
            // Only the reported produced count is passed on, not the whole allocated buffer.
            doOutputData(outBuf, 0, outBufferSize);
            SBUtils.releaseArray(new byte[][]{outBuf});
        }
    }

    @Override
    public void finalizeProcessing()
    {
        byte[] outBuf = new byte[]{};
        // A fixed 64 KiB buffer takes whatever finalizeCompressionEx flushes, and the size it
        // reports back decides how many bytes are output.
        int outBufferSize = 65536;
        outBuf = (byte[])system.fpc_setlength_dynarr_generic(outBuf, new byte[outBufferSize], false, true);
        byte[][] outBufHolder = new byte[][]{outBuf};
        int[] outSizeHolder = new int[]{outBufferSize};
        SBZlib.finalizeCompressionEx(FZLibCtx, outBufHolder, outSizeHolder);
        outBuf = outBufHolder[0];
        outBufferSize = outSizeHolder[0];
        doOutputData(outBuf, 0, outBufferSize);
        SBUtils.releaseArray(new byte[][]{outBuf});
        // Base finalization runs last, after the final compressed bytes have been output.
        super.finalizeProcessing();
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getCompressionLevel()
    {
        return FCompressionLevel;
    }

    public boolean getDeflate64()
    {
        return FDeflate64;
    }

    public void setCompressionLevel(int Value)
    {
        FCompressionLevel = Value;
    }

    public void setDeflate64(boolean Value)
    {
        FDeflate64 = Value;
    }

}
