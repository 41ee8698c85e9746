/*
 * Record holding a NotBefore and NotAfter date pair.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TValidity extends FpcBaseRecordType
{
	public Date NotBefore;
	public Date NotAfter;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TValidity srcRec = (TValidity)src;
		// References are assigned, so both records share the same mutable Date objects.
		srcRec.NotBefore = NotBefore;
		srcRec.NotAfter = NotAfter;		
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
