/*
 * Inflates deflate or Deflate64 data for a ZIP entry. initializeProcessing prepares FZLibCtx, and
 * processBlock feeds each input block to decompressEx. decompressEx calls decomprOutput, found by
 * reflection from its name and parameter types, for each piece of inflated data.
 * finalizeProcessing closes the context. The CRC32 is updated on the decompressed bytes, not on
 * the compressed input.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;

class TElZipDeflateDecompressingUnit extends TElZipProcessingUnit
{	
	protected TZlibContext FZLibCtx = new TZlibContext();
	protected boolean FDeflate64 = false;

	static
	{
		fpc_init_typed_consts_helper();
	}

    /**
     * Output callback for decompressEx; it must keep this name and the (byte[], int, TObject)
     * signature because it is looked up by reflection, and it always returns true.
     */
    protected final boolean decomprOutput(byte[] buffer, int size, TObject context)
    {
        updateCRC32(buffer, 0, size);
        doOutputData(buffer, 0, size);
        return true;
    }

    public TElZipDeflateDecompressingUnit()
    {
        super();
    }

    @Override
    public void initializeProcessing()
    {
        super.initializeProcessing();
        if (!FDeflate64)
            SBZlib.initializeDecompressionEx(FZLibCtx, false);
        else
            SBZlib.initializeDecompressionEx64(FZLibCtx, false);
    }

    @Override
    public void processBlock(byte[] buffer, int bufferOffset, int[] dataSize)
    {
        if (dataSize[0] > 0)
        {
            // A nonzero offset is handled by copying the block into an array starting at zero; the
            // copy is released after decompression.
            if (bufferOffset > 0)
            {
                byte[] buf = SBStrUtils.copy(buffer, bufferOffset, dataSize[0]);
                try {
                    // "[B" is the JVM class name of byte[]; a ClassNotFoundException from the
                    // lookup is rethrown unchecked.
                    SBZlib.decompressEx(FZLibCtx, buf, dataSize[0], new TSBZLibOutputFunc(this, "decomprOutput", new Class[] { Class.forName("[B"), Integer.TYPE, TObject.class }), null);
                } catch (ClassNotFoundException ex) {
                    throw rethrowUnchecked(ex);
                }
                SBUtils.releaseArray(new byte[][]{buf});
            }
            else
                try {
                    SBZlib.decompressEx(FZLibCtx, buffer, dataSize[0], new TSBZLibOutputFunc(this, "decomprOutput", new Class[] { Class.forName("[B"), Integer.TYPE, TObject.class }), null);
                } catch (ClassNotFoundException ex) {
                    throw rethrowUnchecked(ex);
                }
        }
    }

    @Override
    public void finalizeProcessing()
    {
        SBZlib.finalizeDecompressionEx(FZLibCtx);
        super.finalizeProcessing();
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

    public boolean getDeflate64()
    {
        return FDeflate64;
    }

    public void setDeflate64(boolean Value)
    {
        FDeflate64 = Value;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to T is erased, so the original exception propagates unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

}
