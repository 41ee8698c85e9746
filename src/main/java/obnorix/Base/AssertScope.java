package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of TElIntegerArray.localAssert; they share no locals through it.
 */
final class AssertScope extends FpcBaseRecordType
{
	/**
	 * Only calls the base constructor; the frame holds no fields.
	 */
	public AssertScope()
	{
		super();
	}
}
