package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; self is the enclosing signature instance.
 */
final class CMSVars931  extends  FpcBaseRecordType
{
	public  TElCMSSignature self;
	
	public  CMSVars931()
	{
		super();
	}
}
