package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; $self is the enclosing context instance.
 */
final class CryptoProvPKCS11Vars454  extends  FpcBaseRecordType
{
	public  TElPKCS11CryptoContext $self;
	
	public  CryptoProvPKCS11Vars454()
	{
		super();
	}
}
