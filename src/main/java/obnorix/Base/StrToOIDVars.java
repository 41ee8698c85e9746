package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of SBStrUtils.strToOID; they share no locals through it.
 */
final class StrToOIDVars extends FpcBaseRecordType
{
	/**
	 * Nothing beyond what FpcBaseRecordType gives it needs setting up.
	 */
	public StrToOIDVars()
	{
		super();
	}
}
