package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; $self is the enclosing certificate instance.
 */
final class X509ExVars64  extends  FpcBaseRecordType
{
	public  TElX509CertificateEx $self;
	
	public  X509ExVars64()
	{
		super();
	}
}
