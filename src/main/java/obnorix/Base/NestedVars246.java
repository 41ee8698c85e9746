package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of TElPublicKeyCrypto (operation check); they share no locals through it.
 */
final class NestedVars246 extends FpcBaseRecordType
{
	/**
	 * The frame holds no fields; an instance only stands for the routine's frame.
	 */
	public NestedVars246()
	{
		super();
	}
}
