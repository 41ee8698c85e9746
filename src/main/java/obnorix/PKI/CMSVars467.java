/*
 * Empty record type that adds no fields or behavior to its base record.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

final class CMSVars467  extends  FpcBaseRecordType
{
	
	public  CMSVars467()
	{
		super();
	}
}
