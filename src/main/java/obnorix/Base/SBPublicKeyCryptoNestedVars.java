package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of SBPublicKeyCrypto (parameter parsing); they share no locals through it.
 */
final class SBPublicKeyCryptoNestedVars extends FpcBaseRecordType
{
	public SBPublicKeyCryptoNestedVars()
	{
		super();
	}
}
