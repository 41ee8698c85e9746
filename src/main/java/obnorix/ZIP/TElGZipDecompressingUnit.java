/*
 * Decompresses a gzip member's deflate stream block by block and keeps a CRC-32 of the output.
 * initializeProcessing must run first: it resets the checksum and sets up the zlib context. Each
 * processBlock call feeds input to SBZlib, which hands decompressed chunks to decomprOutput; that
 * method folds each chunk into FCRC32 and passes it on. finalizeProcessing closes the stream and
 * inverts the checksum, so getCRC32 holds the final value only after it.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;

import obnorix.Base.TZlibContext;

public class TElGZipDecompressingUnit extends TElArcProcessingUnit
{
	/**
	 * Holds the CRC-32 while data is processed, starting at all ones, and the final checksum only
	 * after finalizeProcessing.
	 */
	protected int FCRC32;

	protected TZlibContext FZLibCtx = new TZlibContext();

	protected boolean FDeflate64;

	static
	{
		fpc_init_typed_consts_helper();
	}

	// Internal flush routine
	final protected boolean decomprOutput(final byte[] input, final int isize, final TObject param)
	{
		boolean result;
		result = true;
		updateCRC32(input, 0, isize);
		doOutputData(input, 0, isize);
		return result;
	}

	protected void updateCRC32(byte[] data, int offset, int size)
	{
		FCRC32 = obnorix.Base.SBCRC.crc32(data, offset, size, FCRC32);
	}

	public void initializeProcessing()
	{
		initializeCRC32();
		super.initializeProcessing();
		// Deflate64 uses a separate initializer, so FDeflate64 must be set before this call.
		if (FDeflate64 == false)
			obnorix.Base.SBZlib.initializeDecompressionEx(FZLibCtx, false);
		else
			obnorix.Base.SBZlib.initializeDecompressionEx64(FZLibCtx, false);
	}

	public void processBlock(byte[] buffer, int offset, int[] limit)
	{
		byte[] upbuf;
		if (limit[0] > 0)
		{
			// decompressEx takes a length but no offset, so data starting past index 0 is first
			// copied into a buffer of its own.
			if (offset > 0)
			{
				upbuf = obnorix.Base.SBStrUtils.copy(buffer, offset, limit[0]);
				obnorix.Base.SBZlib.decompressEx(FZLibCtx, upbuf, limit[0], new obnorix.Base.TSBZLibOutputFunc(this, "decomprOutput", new Class[]{(new byte[1]).getClass(), int.class, TObject.class}), null);
				byte[][] tmpRef = new byte[][]{upbuf};
				obnorix.Base.SBUtils.releaseArray(tmpRef);
				upbuf = tmpRef[0];
			}
			else
				obnorix.Base.SBZlib.decompressEx(FZLibCtx, buffer, limit[0], new obnorix.Base.TSBZLibOutputFunc(this, "decomprOutput", new Class[]{(new byte[1]).getClass(), int.class, TObject.class}), null);
		}
	}

	public void finalizeProcessing()
	{
		obnorix.Base.SBZlib.finalizeDecompressionEx(FZLibCtx);
		finalizeCRC32();
		super.finalizeProcessing();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	protected void finalizeCRC32()
	{
		// Inverting all bits completes the CRC-32 begun at -1 in initializeCRC32.
		FCRC32 = FCRC32 ^ -1;
	}

	public int getCRC32()
	{
		return FCRC32;
	}

	protected void initializeCRC32()
	{
		FCRC32 = -1;
	}


	public TElGZipDecompressingUnit()
	{
		FDeflate64 = false;
	}
}
