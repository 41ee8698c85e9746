package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of SBStrUtils.format; they share no locals through it.
 */
final class FormatVars extends FpcBaseRecordType
{
	/**
	 * The frame holds no fields; an instance only stands for the routine's frame.
	 */
	public FormatVars()
	{
		super();
	}
}
