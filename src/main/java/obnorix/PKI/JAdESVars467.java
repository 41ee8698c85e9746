package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; self is the enclosing info instance.
 */
final class JAdESVars467  extends  FpcBaseRecordType
{
	public  TElJAdESSignatureInfo self;
	
	public  JAdESVars467()
	{
		super();
	}
}
