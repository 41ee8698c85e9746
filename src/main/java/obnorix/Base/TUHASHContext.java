/*
 * Record pairing a nested TNHContext with four arrays and a message length; copying passes the
 * nested context through its own fpcDeepCopy but shares the arrays.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TUHASHContext extends FpcBaseRecordType
{
	public TNHContext Hash;
	public long[] Poly_Key_8;
	public long[] Poly_Accum;
	public long[] IP_Keys;
	public byte[] IP_Trans;
	public int Msg_Len;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TUHASHContext()
	{
		// Created up front because fpcInitializeRec, fpcDeepCopy and clone all call methods on
		// Hash and would fail on null.
		Hash = new TNHContext();
	}

	public final void fpcInitializeRec()
	{
		Hash.fpcInitializeRec();
		Poly_Key_8 = new long[0];
		Poly_Accum = new long[0];
		IP_Keys = new long[0];
		IP_Trans = new byte[0];
	}

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TUHASHContext srcRec = (TUHASHContext)src;
		// The nested context is copied into the argument's Hash, while the four arrays are only
		// assigned by reference.
		Hash.fpcDeepCopy(srcRec.Hash);
		srcRec.Poly_Key_8 = Poly_Key_8;
		srcRec.Poly_Accum = Poly_Accum;
		srcRec.IP_Keys = IP_Keys;
		srcRec.IP_Trans = IP_Trans;
		srcRec.Msg_Len = Msg_Len;
	}

	@Override
	public final Object clone()
	{
		// Same steps as fpcDeepCopy, but into a fresh instance whose constructor supplies the Hash
		// to copy into.
		TUHASHContext dest = new TUHASHContext();
		Hash.fpcDeepCopy(dest.Hash);
		dest.Poly_Key_8 = Poly_Key_8;
		dest.Poly_Accum = Poly_Accum;
		dest.IP_Keys = IP_Keys;
		dest.IP_Trans = IP_Trans;
		dest.Msg_Len = Msg_Len;
		return dest;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
