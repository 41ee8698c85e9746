/*
 * Record bundling a salt, eleven TLInt values and an Initialized flag, with a field-by-field copy
 * into another record.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSRPContext extends FpcBaseRecordType
{
	public byte[] Salt;
	public TLInt A;
	public TLInt A_Small;
	public TLInt B;
	public TLInt B_Small;
	public TLInt V;
	public TLInt U;
	public TLInt N;
	public TLInt K;
	public TLInt G;
	public TLInt X;
	public TLInt S;
	public boolean Initialized;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public final void fpcInitializeRec()
	{
		// Only Salt gets a value here; every TLInt field stays null.
		Salt = new byte[0];
	}

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TSRPContext srcRec = (TSRPContext)src;
		// References are copied, so both records point at the same salt array and TLInt objects.
		srcRec.Salt = Salt;
		srcRec.A = A;
		srcRec.A_Small = A_Small;
		srcRec.B = B;
		srcRec.B_Small = B_Small;
		srcRec.V = V;
		srcRec.U = U;
		srcRec.N = N;
		srcRec.K = K;
		srcRec.G = G;
		srcRec.X = X;
		srcRec.S = S;
		srcRec.Initialized = Initialized;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
