package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; owner is the enclosing vault instance.
 */
final class KeyVaultVars496  extends  FpcBaseRecordType
{
	public  TElKeyVault owner;
	
	public  KeyVaultVars496()
	{
		super();
	}
}
