/*
 * Empty record type that adds no fields or behavior to its base record.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

final class CMCVars1202  extends  FpcBaseRecordType
{
	
	public  CMCVars1202()
	{
		super();
	}
}
