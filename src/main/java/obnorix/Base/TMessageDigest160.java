/*
 * Plain record of five int words, A to E, whose fpcDeepCopy assigns each one into the argument
 * record.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TMessageDigest160 extends FpcBaseRecordType
{
	public int A;
	public int B;
	public int C;
	public int D;
	public int E;

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TMessageDigest160 dst = (TMessageDigest160) src;
		dst.A = this.A;
		dst.B = this.B;
		dst.C = this.C;
		dst.D = this.D;
		dst.E = this.E;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TMessageDigest160.fpc_init_typed_consts_helper();
	}
}
