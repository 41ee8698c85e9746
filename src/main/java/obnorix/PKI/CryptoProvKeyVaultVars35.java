package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; $self is the enclosing provider instance.
 */
final class CryptoProvKeyVaultVars35  extends  FpcBaseRecordType
{
	public  TElKeyVaultCryptoProvider $self;
	
	public  CryptoProvKeyVaultVars35()
	{
		super();
	}
}
