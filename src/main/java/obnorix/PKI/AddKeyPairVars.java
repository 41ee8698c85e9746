package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElKeyVaultCryptoKeyContainer shared with its key pair helpers (none of them is read through the record).
 */
final class AddKeyPairVars extends FpcBaseRecordType
{

	public AddKeyPairVars()
	{
	}
}
