package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; $self is the enclosing attribute instance.
 */
final class CMCVars293  extends  FpcBaseRecordType
{
	public  TElCMCStatusInfoAttribute $self;
	
	public  CMCVars293()
	{
		super();
	}
}
