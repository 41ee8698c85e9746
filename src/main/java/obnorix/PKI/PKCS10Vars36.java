package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; $self is the enclosing request instance.
 */
final class PKCS10Vars36  extends  FpcBaseRecordType
{
	public  TElCertificateRequest $self;
	
	public  PKCS10Vars36()
	{
		super();
	}
}
