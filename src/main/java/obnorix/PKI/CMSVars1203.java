package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; $self is the enclosing message instance.
 */
final class CMSVars1203  extends  FpcBaseRecordType
{
	public  TElSignedAndEnvelopedCMSMessage $self;
	
	public  CMSVars1203()
	{
		super();
	}
}
