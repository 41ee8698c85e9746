package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of SBRabbit (IV set-up); they share no locals through it.
 */
final class IvVars extends FpcBaseRecordType
{
	/**
	 * The frame holds no fields; an instance only stands for the routine's frame.
	 */
	public IvVars()
	{
		super();
	}
}
