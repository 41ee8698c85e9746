package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Frame of TElBuiltInCryptoKeyContainerFile's protection adding, shared with
 * addDefProtectionLayer: the container file whose default protection is added.
 */
final class AddProtectionScope extends FpcBaseRecordType
{
	/**
	 * Public and null until assigned; must be set before addDefProtectionLayer reads it.
	 */
	public TElBuiltInCryptoKeyContainerFile owner;

	public AddProtectionScope()
	{
		super();
	}
}
