package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of SBElgamal; they share no locals through it.
 */
final class SBElgamalNestedVars extends FpcBaseRecordType
{
	/**
	 * No fields of its own, so construction only runs the base record setup.
	 */
	public SBElgamalNestedVars()
	{
		super();
	}
}
