/*
 * Record with a byte buffer, its fill count, a running Size and eight long words A to H, copied
 * field by field into another record.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSHA512Context extends FpcBaseRecordType
{
	public long Size;
	public byte[] Buffer;
	public int BufSize;
	public long A;
	public long B;
	public long C;
	public long D;
	public long E;
	public long F;
	public long G;
	public long H;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public final void fpcInitializeRec()
	{
		Buffer = new byte[0];
	}

	public final void initialize()
	{
		// fpcInitializeRec leaves Buffer empty; this replaces it with a 128-byte array from
		// SBBufferUtils.
		Buffer = SBBufferUtils.newByteArray(128);
	}
	
	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TSHA512Context srcRec = (TSHA512Context)src;
		// Writes into the argument; the eight words are copied by value, but Buffer is shared by
		// reference.
		srcRec.Size = Size;
		srcRec.Buffer = Buffer;
		srcRec.BufSize = BufSize;
		srcRec.A = A;
		srcRec.B = B;
		srcRec.C = C;
		srcRec.D = D;
		srcRec.E = E;
		srcRec.F = F;
		srcRec.G = G;
		srcRec.H = H;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
