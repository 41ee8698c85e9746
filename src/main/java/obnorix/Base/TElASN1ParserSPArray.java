/*
 * Serves reads and skips for the stream-processor parser from the parent's in-memory byte array.
 * Positions are taken at FInputOffset plus FCurrOffset, FCurrOffset advances by each amount
 * served, and requests are clamped to the bytes that remain. In single-load mode both return zero
 * once the element is processed and FSizeLeft is not positive.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElASN1ParserSPArray extends TElASN1ParserSPBase 
{

	/**
	 * Override for onRead
	 */
	@Override
	public void onRead(TObject sender, byte[][] buffer, int[] len)
	{
		if (!FParent.FSingleLoad || !FParent.FDataProcessed || FParent.FSizeLeft > 0)
		{
			// A request at or past the remaining bytes is cut to the rest; e.g. length 100, offset
			// 90, request 20 yields 10.
			if (len[0] >= FParent.FBufferLength - FParent.FCurrOffset)
			{
				len[0] = (int) (FParent.FBufferLength - FParent.FCurrOffset);
				SBBufferUtils.sbMove(FParent.FBuffer, (int) (FParent.FInputOffset + FParent.FCurrOffset), buffer[0], 0, len[0]);
 				FParent.FCurrOffset += len[0];
			}
			else
			{
				SBBufferUtils.sbMove(FParent.FBuffer, (int) (FParent.FInputOffset + FParent.FCurrOffset), buffer[0], 0, len[0]);
				FParent.FCurrOffset += len[0];
			}
			// After the element completes, bytes still served count down FSizeLeft.
			if (FParent.FSingleLoad && FParent.FDataProcessed && FParent.FSizeLeft > 0)
				FParent.FSizeLeft -= len[0];
		}
		else
		{
			len[0] = 0;
		}
	}

	/**
	 * Override for OnSkip
	 */
	@Override
	public void onSkip(TObject sender, long[] len)
	{
		if (!FParent.FSingleLoad || !FParent.FDataProcessed || FParent.FSizeLeft > 0)
		{
			len[0] = SBUtils.min(FParent.FBufferLength - FParent.FCurrOffset, len[0]);
			FParent.FCurrOffset += len[0];
			if (FParent.FSingleLoad && FParent.FDataProcessed && FParent.FSizeLeft > 0)
				FParent.FSizeLeft -= len[0];
		}
		else
			len[0] = 0;
	}

	/**
	 * OnDataAvailable override
	 */
	@Override
	public void onDataAvailable(TObject sender, byte tag, long size, TSBBoolean Stop, TSBObject obj)
	{
		// Stop is always cleared, so data notices never halt parsing.
		TSBBoolean.assign(false).fpcDeepCopy(Stop);
	}

	public TElASN1ParserSPArray()
	{
		super();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public static TElASN1Parser createInstance(Class<? extends TElASN1Parser> cls)
	{
		return TElASN1ParserSPBase.createInstance(cls);
	}

	public static TElASN1Parser createInstance__fpcvirtualclassmethod__(Class<? extends TElASN1Parser> cls)
	{
		TElASN1ParserSPArray Result;
		Result = new TElASN1ParserSPArray();
		return Result;
	}

}
