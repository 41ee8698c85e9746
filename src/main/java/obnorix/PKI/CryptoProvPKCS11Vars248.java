/*
 * Empty record type that adds no fields or behavior to its base record.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

final class CryptoProvPKCS11Vars248  extends  FpcBaseRecordType
{
	
	public  CryptoProvPKCS11Vars248()
	{
		super();
	}
}
