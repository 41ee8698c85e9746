/*
 * Empty record type that adds no fields or behavior to its base record.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

final class CMSVars466  extends  FpcBaseRecordType
{
	
	public  CMSVars466()
	{
		super();
	}
}
