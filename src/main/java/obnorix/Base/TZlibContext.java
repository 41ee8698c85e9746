/*
 * Record wrapping one TZStreamRec; the copy shares that stream object rather than duplicating it.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TZlibContext extends FpcBaseRecordType
{
	public TZStreamRec strm;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TZlibContext srcRec = (TZlibContext)src;
		srcRec.strm = strm;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
