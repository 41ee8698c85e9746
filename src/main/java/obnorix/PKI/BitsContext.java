package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElPKCS11CryptoKey.getBits: the key itself.
 */
final class BitsContext extends FpcBaseRecordType
{
	public TElPKCS11CryptoKey self;

	public BitsContext()
	{
	}
}
