package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds shared state for nested routines; owner is the enclosing info instance.
 */
final class JAdESVars234  extends  FpcBaseRecordType
{
	public  TElJAdESSigningCertInfo owner;
	
	public  JAdESVars234()
	{
		super();
	}
}
