package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of SBScrypt; they share no locals through it.
 */
final class ScryptVars extends FpcBaseRecordType
{
	/**
	 * Nothing beyond what FpcBaseRecordType gives it needs setting up.
	 */
	public ScryptVars()
	{
		super();
	}
}
