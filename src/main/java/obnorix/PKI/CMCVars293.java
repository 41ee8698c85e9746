package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; owner is the enclosing attribute instance.
 */
final class CMCVars293  extends  FpcBaseRecordType
{
	public  TElCMCStatusInfoAttribute owner;
	
	public  CMCVars293()
	{
		super();
	}
}
