package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of TElX509Certificate (PVK loading); they share no locals through it.
 */
final class PVKNestedVars extends FpcBaseRecordType
{
	/**
	 * The frame holds no fields; an instance only stands for the routine's frame.
	 */
	public PVKNestedVars()
	{
		super();
	}
}
