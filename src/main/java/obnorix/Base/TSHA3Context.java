/*
 * Holds hashing state: BlockLen, HashLength, a running Size, a byte Buffer with its fill count
 * BufSize, and four long arrays A to D. fpcInitializeRec empties the arrays, initialize sizes
 * them, and fpcDeepCopy writes the fields into another record.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TSHA3Context extends FpcBaseRecordType
{
	public int BlockLen;
	public int HashLength;
	public long Size;
	public byte[] Buffer;
	public int BufSize;

	public long[] A, B, C, D;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public final void fpcInitializeRec()
	{
		Buffer = new byte[0];
		A = new long[0];
		B = new long[0];
		C = new long[0];
		D = new long[0];
	}

	public final void initialize()
	{
		// resizes the buffer to 144 bytes, keeping its current contents
		Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[144], false, true);
		// A and B get 25 elements each and C and D get five; after fpcInitializeRec alone, all
		// four are empty.
		A = SBBufferUtils.newInt64Array(25);
		B = SBBufferUtils.newInt64Array(25);
		C = SBBufferUtils.newInt64Array(5);
		D = SBBufferUtils.newInt64Array(5);
	}
	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TSHA3Context srcRec = (TSHA3Context)src;
		// Writes from this record into the argument; the arrays are assigned by reference, so both
		// records then share the same buffer and arrays.
		srcRec.Size = Size;
		srcRec.HashLength = HashLength;
		srcRec.BlockLen = BlockLen;
		srcRec.Buffer = Buffer;
		srcRec.BufSize = BufSize;
		srcRec.A = A;
		srcRec.B = B;
		srcRec.C = C;
		srcRec.D = D;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
