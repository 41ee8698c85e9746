package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of the nested routines of TElBuiltInCryptoKeyContainerFile.touchAllElementsWithDefProtection; they share no locals through it.
 */
final class TouchScope extends FpcBaseRecordType
{
	/**
	 * The frame has no fields, so construction only runs the base record setup.
	 */
	public TouchScope()
	{
		super();
	}
}
