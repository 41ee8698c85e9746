/*
 * Empty record type that adds no fields or behavior to its base record.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

final class PKCS11CertStorageVars202  extends  FpcBaseRecordType
{
	
	public  PKCS11CertStorageVars202()
	{
		super();
	}
}
