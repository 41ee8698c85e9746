/*
 * Fixed-size key record holding a 40-word expanded key, a 4-word S-box key, four 256-byte tables
 * and KeyLen, copied element by element rather than by reference.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

/**
 * Used internally by TwoFish.
 */
public final class TTwofishExpandedKey extends FpcBaseRecordType
{
	public int[] ExpandedKey;
	public int[] SBoxKey;
	public byte[] SBox0;
	public byte[] SBox1;
	public byte[] SBox2;
	public byte[] SBox3;
	public int KeyLen;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TTwofishExpandedKey()
	{
		// The sizes are fixed here, and fpcDeepCopy and clone fill these existing arrays instead
		// of replacing them.
		ExpandedKey = new int[40];
		SBoxKey = new int[4];
		SBox0 = new byte[256];
		SBox1 = new byte[256];
		SBox2 = new byte[256];
		SBox3 = new byte[256];
	}

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TTwofishExpandedKey srcRec = (TTwofishExpandedKey)src;
		// Fills the argument's own arrays through fpc_copy_shallow_array, so the argument keeps
		// its array objects instead of sharing this record's.
		system.fpc_copy_shallow_array(ExpandedKey, srcRec.ExpandedKey, -1, -1);
		system.fpc_copy_shallow_array(SBoxKey, srcRec.SBoxKey, -1, -1);
		system.fpc_copy_shallow_array(SBox0, srcRec.SBox0, -1, -1);
		system.fpc_copy_shallow_array(SBox1, srcRec.SBox1, -1, -1);
		system.fpc_copy_shallow_array(SBox2, srcRec.SBox2, -1, -1);
		system.fpc_copy_shallow_array(SBox3, srcRec.SBox3, -1, -1);
		srcRec.KeyLen = KeyLen;
	}
	@Override
	public final Object clone()
	{
		// The new instance's constructor allocates fresh arrays, which are then filled from this
		// key.
		TTwofishExpandedKey dest = new TTwofishExpandedKey();
		system.fpc_copy_shallow_array(ExpandedKey, dest.ExpandedKey, -1, -1);
		system.fpc_copy_shallow_array(SBoxKey, dest.SBoxKey, -1, -1);
		system.fpc_copy_shallow_array(SBox0, dest.SBox0, -1, -1);
		system.fpc_copy_shallow_array(SBox1, dest.SBox1, -1, -1);
		system.fpc_copy_shallow_array(SBox2, dest.SBox2, -1, -1);
		system.fpc_copy_shallow_array(SBox3, dest.SBox3, -1, -1);
		dest.KeyLen = KeyLen;
		return dest;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
