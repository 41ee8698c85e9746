/*
 * Empty record type that adds no fields or behavior to its base record.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

final class JAdESVars424  extends  FpcBaseRecordType
{
	
	public  JAdESVars424()
	{
		super();
	}
}
