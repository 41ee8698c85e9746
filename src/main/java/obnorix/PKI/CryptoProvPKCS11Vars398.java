package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; self is the enclosing key instance.
 */
final class CryptoProvPKCS11Vars398  extends  FpcBaseRecordType
{
	public  TElPKCS11CryptoKey self;
	
	public  CryptoProvPKCS11Vars398()
	{
		super();
	}
}
