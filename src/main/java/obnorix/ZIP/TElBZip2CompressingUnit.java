/*
 * Compressing stage: each non-empty block goes into the BZip2 context, and compressed bytes come
 * back through comprOutput to doOutputData and so to the next sink. initializeProcessing sets up
 * the context and must precede processBlock; finalizeProcessing flushes the remaining data through
 * the same callback before clearing the in-progress flag.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBzip2;
import obnorix.Base.TBzip2Context;
import obnorix.Base.TSBBzip2OutputFunc;

/**
 * Processing unit that compresses data with the BZip2 algorithm.
 */
public class TElBZip2CompressingUnit extends TElArcProcessingUnit
{
	protected TBzip2Context FBZip2Ctx = new TBzip2Context();
	protected int FCompressionLevel;
	protected int FVerbosity;
	protected int FWorkFactor;

	static
	{
		TElBZip2CompressingUnit.fpc_init_typed_consts_helper();
	}

	public TElBZip2CompressingUnit()
	{
		FCompressionLevel = 9;
		FWorkFactor = 30;
	}

	@Override
	public void initializeProcessing()
	{
		super.initializeProcessing();
		SBBzip2.initializeCompression(FBZip2Ctx, FCompressionLevel, 0, 30);
	}

	/**
	 * TSBBzip2OutputFunc looks this method up by name and parameter types, so renaming it or
	 * changing its signature breaks output.
	 */
	protected final boolean comprOutput(byte[] buffer, int offset, int count,
		TObject context)
	{
		doOutputData(buffer, offset, count);
		return true;
	}

	
	@Override
	public void processBlock(byte[] buffer, int offset, int[] count)
	{
		// A zero or negative count skips compression; count[0] is never changed, so an upstream
		// unit records its full count as written.
		if (count[0] > 0)
		{
			SBBzip2.compress(FBZip2Ctx, buffer, offset, count[0],
				new TSBBzip2OutputFunc(this, "comprOutput",
					new Class[]{ byte[].class, int.class, int.class, TObject.class }), null);
		}
	}

	@Override
	public void finalizeProcessing()
	{
		SBBzip2.finalizeCompression(FBZip2Ctx, new TSBBzip2OutputFunc(this, "comprOutput",
			new Class[]{ byte[].class, int.class, int.class, TObject.class }), null);

		super.finalizeProcessing();
	}

	public int getCompressionLevel() {
		return FCompressionLevel;
	}

	public int getVerbosity() {
		return FVerbosity;
	}

	public int getWorkFactor() {
		return FWorkFactor;
	}

	public void setCompressionLevel(int Value) {
		FCompressionLevel = Value;
	}

	public void setVerbosity(int Value) {
		FVerbosity = Value;
	}

	public void setWorkFactor(int Value) {
		FWorkFactor = Value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
