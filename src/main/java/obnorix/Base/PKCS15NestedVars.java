package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of TElX509Certificate (PKCS#15 loading); they share no locals through it.
 */
final class PKCS15NestedVars extends FpcBaseRecordType
{
	public PKCS15NestedVars()
	{
		super();
	}
}
