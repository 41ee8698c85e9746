package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of SBRabbit (cipher routine); they share no locals through it.
 */
final class CipherVars extends FpcBaseRecordType
{
	/**
	 * Only calls the base constructor; the frame holds no fields.
	 */
	public CipherVars()
	{
		super();
	}
}
