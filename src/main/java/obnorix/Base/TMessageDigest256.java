/*
 * Plain record of eight int words in two groups, A1 to D1 and A2 to D2, whose fpcDeepCopy assigns
 * every word into the argument.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TMessageDigest256 extends FpcBaseRecordType
{
	public int A1;
	public int B1;
	public int C1;
	public int D1;
	public int A2;
	public int B2;
	public int C2;
	public int D2;

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TMessageDigest256 dst = (TMessageDigest256) src;
		dst.A1 = this.A1;
		dst.B1 = this.B1;
		dst.C1 = this.C1;
		dst.D1 = this.D1;
		dst.A2 = this.A2;
		dst.B2 = this.B2;
		dst.C2 = this.C2;
		dst.D2 = this.D2;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TMessageDigest256.fpc_init_typed_consts_helper();
	}
}
