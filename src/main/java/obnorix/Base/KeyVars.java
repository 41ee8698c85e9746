package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of SBRabbit (key set-up); they share no locals through it.
 */
final class KeyVars extends FpcBaseRecordType
{
	/**
	 * The frame holds no fields; an instance only stands for the routine's frame.
	 */
	public KeyVars()
	{
		super();
	}
}
