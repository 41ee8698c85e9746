/*
 * Holds two 16-byte buffers and a 44-int table, and copies all three either into a fresh record
 * through clone or into an existing one through fpcDeepCopy.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TPDFContext extends FpcBaseRecordType
{
	public byte[] Cache = new byte[16];

	public byte[] Nonce = new byte[16];

	public int[] PRF_Key = new int[44];

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {}

@Override
  public final Object clone()
  {
    // The new record allocates its own arrays, so the clone shares no storage with this one.
    TPDFContext res = new TPDFContext();
     system.fpc_copy_shallow_array( Cache, res.Cache, -1, -1 );
     system.fpc_copy_shallow_array( Nonce, res.Nonce, -1, -1 );
     system.fpc_copy_shallow_array( PRF_Key, res.PRF_Key, -1, -1 );
    return res;
  }

	// copies this record into the given one
	@Override
	public final void fpcDeepCopy(FpcBaseRecordType _dest)
	{
		// Any other record type throws ClassCastException here; the destination keeps its own
		// arrays and only their contents are overwritten.
		TPDFContext dest = (TPDFContext) _dest;
		system.fpc_copy_shallow_array( Cache, dest.Cache, -1, -1 );
		system.fpc_copy_shallow_array( Nonce, dest.Nonce, -1, -1 );
		system.fpc_copy_shallow_array( PRF_Key, dest.PRF_Key, -1, -1 );
	}
}
