package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; _self is the enclosing info instance.
 */
final class JAdESVars463  extends  FpcBaseRecordType
{
	public  TElJAdESSignatureInfo _self;
	
	public  JAdESVars463()
	{
		super();
	}
}
