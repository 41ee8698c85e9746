package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; $self is the enclosing signature instance.
 */
final class AuthenticodeVars123  extends  FpcBaseRecordType
{
	public  TElAuthenticodeSignature $self;
	
	public  AuthenticodeVars123()
	{
		super();
	}
}
