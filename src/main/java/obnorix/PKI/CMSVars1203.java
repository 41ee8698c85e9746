package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; owner is the enclosing message instance.
 */
final class CMSVars1203  extends  FpcBaseRecordType
{
	public  TElSignedAndEnvelopedCMSMessage owner;
	
	public  CMSVars1203()
	{
		super();
	}
}
