/*
 * Plain record of six long words, A to F, whose fpcDeepCopy assigns each one into the argument
 * record.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TMessageDigest384 extends FpcBaseRecordType
{
	public long A;
	public long B;
	public long C;
	public long D;
	public long E;
	public long F;

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TMessageDigest384 dst = (TMessageDigest384) src;
		dst.A = this.A;
		dst.B = this.B;
		dst.C = this.C;
		dst.D = this.D;
		dst.E = this.E;
		dst.F = this.F;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TMessageDigest384.fpc_init_typed_consts_helper();
	}
}
