package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; owner is the enclosing signature instance.
 */
final class CMSVars931  extends  FpcBaseRecordType
{
	public  TElCMSSignature owner;
	
	public  CMSVars931()
	{
		super();
	}
}
