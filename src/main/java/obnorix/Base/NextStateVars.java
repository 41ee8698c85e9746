package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of SBRabbit (next state); they share no locals through it.
 */
final class NextStateVars extends FpcBaseRecordType
{
	/**
	 * The frame holds no fields; an instance only stands for the routine's frame.
	 */
	public NextStateVars()
	{
		super();
	}
}
