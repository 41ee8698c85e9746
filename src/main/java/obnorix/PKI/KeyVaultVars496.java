package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; vault is the enclosing vault instance.
 */
final class KeyVaultVars496  extends  FpcBaseRecordType
{
	public  TElKeyVault vault;
	
	public  KeyVaultVars496()
	{
		super();
	}
}
