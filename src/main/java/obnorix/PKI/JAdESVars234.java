package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; $self is the enclosing info instance.
 */
final class JAdESVars234  extends  FpcBaseRecordType
{
	public  TElJAdESSigningCertInfo $self;
	
	public  JAdESVars234()
	{
		super();
	}
}
