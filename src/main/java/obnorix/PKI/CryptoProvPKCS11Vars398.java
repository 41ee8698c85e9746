package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; owner is the enclosing key instance.
 */
final class CryptoProvPKCS11Vars398  extends  FpcBaseRecordType
{
	public  TElPKCS11CryptoKey owner;
	
	public  CryptoProvPKCS11Vars398()
	{
		super();
	}
}
