package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of TElExtendedKeyUsageExtension (usage flags); they share no locals through it.
 */
final class ExtUsageVars extends FpcBaseRecordType
{
	/**
	 * The frame holds no fields; an instance only stands for the routine's frame.
	 */
	public ExtUsageVars()
	{
		super();
	}
}
