/*
 * Plain record of eight long words in two groups, A1 to D1 and A2 to D2, whose fpcDeepCopy assigns
 * all eight into the argument record.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TMessageDigest512 extends FpcBaseRecordType
{
	public long A1;
	public long B1;
	public long C1;
	public long D1;
	public long A2;
	public long B2;
	public long C2;
	public long D2;

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TMessageDigest512 dst = (TMessageDigest512) src;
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
		TMessageDigest512.fpc_init_typed_consts_helper();
	}
}
