/*
 * Plain record of four int words, A to D, whose fpcDeepCopy writes all four into the argument
 * record.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TMessageDigest128 extends FpcBaseRecordType
{
	public int A;
	public int B;
	public int C;
	public int D;

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TMessageDigest128 dst = (TMessageDigest128) src;
		dst.A = this.A;
		dst.B = this.B;
		dst.C = this.C;
		dst.D = this.D;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TMessageDigest128.fpc_init_typed_consts_helper();
	}
}
