/*
 * Record with a BitsHashed byte array, a buffer with its fill count and a long State array, all
 * empty after fpcInitializeRec.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TWhirlpoolContext extends FpcBaseRecordType
{
    public byte[] BitsHashed;
	public int BufferSize;
	public byte[] Buffer;
	public long[] State;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public final void fpcInitializeRec()
	{
		BitsHashed = new byte[0];
		Buffer = new byte[0];
		State = new long[0];
	}

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TWhirlpoolContext srcRec = (TWhirlpoolContext)src;
		// Arrays are assigned by reference, so after the copy both records share them.
		srcRec.BitsHashed = BitsHashed;
		srcRec.Buffer = Buffer;
		srcRec.BufferSize = BufferSize;
		srcRec.State = State;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
