package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; $self is the enclosing storage instance.
 */
final class PKCS11CertStorageVars87  extends  FpcBaseRecordType
{
	public  TElPKCS11CertStorage $self;
	
	public  PKCS11CertStorageVars87()
	{
		super();
	}
}
