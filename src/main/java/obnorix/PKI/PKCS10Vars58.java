/*
 * Empty record type that adds no fields or behavior to its base record.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

final class PKCS10Vars58  extends  FpcBaseRecordType
{
	
	public  PKCS10Vars58()
	{
		super();
	}
}
