package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of SBRevokedKeys.calculateHashNET; they share no locals through it.
 */
final class CalculateHashNETNestedVars extends FpcBaseRecordType
{
	/**
	 * Only calls the base constructor; the frame holds no fields.
	 */
	public CalculateHashNETNestedVars()
	{
		super();
	}
}
