package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; owner is the enclosing context instance.
 */
final class CryptoProvPKCS11Vars454  extends  FpcBaseRecordType
{
	public  TElPKCS11CryptoContext owner;
	
	public  CryptoProvPKCS11Vars454()
	{
		super();
	}
}
