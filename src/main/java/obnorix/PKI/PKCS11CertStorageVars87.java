package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; owner is the enclosing storage instance.
 */
final class PKCS11CertStorageVars87  extends  FpcBaseRecordType
{
	public  TElPKCS11CertStorage owner;
	
	public  PKCS11CertStorageVars87()
	{
		super();
	}
}
