package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of SBChSUnicode.convertHexChar; they share no locals through it.
 */
final class ConvertVars extends FpcBaseRecordType
{
	/**
	 * Only calls the base constructor; the frame holds no fields.
	 */
	public ConvertVars()
	{
		super();
	}
}
