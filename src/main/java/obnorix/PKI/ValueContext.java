package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of the attribute value helpers of TElPKCS11CryptoKey: the key itself.
 */
final class ValueContext extends FpcBaseRecordType
{
	public TElPKCS11CryptoKey self;

	public ValueContext()
	{
	}
}
