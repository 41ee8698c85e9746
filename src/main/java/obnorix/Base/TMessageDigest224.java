/*
 * Plain record of seven int words, grouped as A1 to D1 and A2 to C2, whose fpcDeepCopy assigns all
 * seven into the argument record.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TMessageDigest224 extends FpcBaseRecordType
{
	public int A1;
	public int B1;
	public int C1;
	public int D1;
	public int A2;
	public int B2;
	public int C2;

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TMessageDigest224 dst = (TMessageDigest224) src;
		dst.A1 = this.A1;
		dst.B1 = this.B1;
		dst.C1 = this.C1;
		dst.D1 = this.D1;
		dst.A2 = this.A2;
		dst.B2 = this.B2;
		dst.C2 = this.C2;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TMessageDigest224.fpc_init_typed_consts_helper();
	}
}
