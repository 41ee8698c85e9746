/*
 * Plain record of ten int words in two groups of five, A1 to E1 and A2 to E2. fpcDeepCopy assigns
 * all ten into the argument record.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TMessageDigest320 extends FpcBaseRecordType
{
	public int A1;
	public int B1;
	public int C1;
	public int D1;
	public int E1;
	public int A2;
	public int B2;
	public int C2;
	public int D2;
	public int E2;

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TMessageDigest320 dst = (TMessageDigest320) src;
		dst.A1 = this.A1;
		dst.B1 = this.B1;
		dst.C1 = this.C1;
		dst.D1 = this.D1;
		dst.E1 = this.E1;
		dst.A2 = this.A2;
		dst.B2 = this.B2;
		dst.C2 = this.C2;
		dst.D2 = this.D2;
		dst.E2 = this.E2;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TMessageDigest320.fpc_init_typed_consts_helper();
	}
}
