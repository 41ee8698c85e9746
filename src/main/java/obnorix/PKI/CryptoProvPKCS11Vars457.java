package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; $self is the enclosing context instance.
 */
final class CryptoProvPKCS11Vars457  extends  FpcBaseRecordType
{
	public  TElPKCS11CryptoContext $self;
	
	public  CryptoProvPKCS11Vars457()
	{
		super();
	}
}
