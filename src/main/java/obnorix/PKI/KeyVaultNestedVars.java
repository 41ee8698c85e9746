package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElKeyVaultCryptoContext shared with its helpers (none of them is read through the record).
 */
final class KeyVaultNestedVars extends FpcBaseRecordType
{

	public KeyVaultNestedVars()
	{
	}
}
