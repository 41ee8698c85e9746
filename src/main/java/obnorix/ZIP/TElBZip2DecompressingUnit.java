/*
 * Decompressing counterpart of the BZip2 compressing unit: each non-empty block goes into the
 * BZip2 context, and decompressed bytes return through decomprOutput to doOutputData.
 * initializeProcessing sets up the context with FVerbosity and FSmall, so those setters take
 * effect only if called before it; finalizeProcessing drains the remaining output, then clears the
 * in-progress flag.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBzip2;
import obnorix.Base.TBzip2Context;
import obnorix.Base.TSBBzip2OutputFunc;

public class TElBZip2DecompressingUnit extends TElArcProcessingUnit
{
	protected TBzip2Context FBZip2Ctx = new TBzip2Context();
	protected int FVerbosity;
	protected boolean FSmall;

	static
	{
		TElBZip2DecompressingUnit.fpc_init_typed_consts_helper();
	}

	public TElBZip2DecompressingUnit()
	{
		FVerbosity = 0;
		FSmall = false;
	}

	@Override
	public void initializeProcessing()
	{
		super.initializeProcessing();
		SBBzip2.initializeDecompression(FBZip2Ctx, FVerbosity, FSmall);
	}

	/**
	 * TSBBzip2OutputFunc looks this method up by name and parameter types; its signature must
	 * match the Class array passed at each call site.
	 */
	protected final boolean decomprOutput(byte[] buffer, int offset, int count,
		TObject context)
	{
		doOutputData(buffer, offset, count);
		return true;
	}

	
	@Override
	public void processBlock(byte[] buffer, int offset, int[] count)
	{
		if (count[0] > 0)
		{
			SBBzip2.decompress(FBZip2Ctx, buffer, offset, count[0],
				new TSBBzip2OutputFunc(this, "decomprOutput",
					new Class[]{ byte[].class, int.class, int.class, TObject.class }), null);
		}
	}

	@Override
	public void finalizeProcessing()
	{
		SBBzip2.finalizeDecompression(FBZip2Ctx, new TSBBzip2OutputFunc(this, "decomprOutput",
			new Class[]{ byte[].class, int.class, int.class, TObject.class }), null);

		super.finalizeProcessing();
	}

	public boolean getSmall() {
		return FSmall;
	}

	public int getVerbosity() {
		return FVerbosity;
	}

	public void setSmall(boolean Value) {
		FSmall = Value;
	}

	public void setVerbosity(int Value) {
		FVerbosity = Value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
