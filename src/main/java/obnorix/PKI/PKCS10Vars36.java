package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; owner is the enclosing request instance.
 */
final class PKCS10Vars36  extends  FpcBaseRecordType
{
	public  TElCertificateRequest owner;
	
	public  PKCS10Vars36()
	{
		super();
	}
}
