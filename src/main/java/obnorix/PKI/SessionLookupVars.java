package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElPKCS11CryptoObject's session lookup: the object itself.
 */
final class SessionLookupVars extends FpcBaseRecordType
{
	public TElPKCS11CryptoObject owner;

	public SessionLookupVars()
	{
	}
}
