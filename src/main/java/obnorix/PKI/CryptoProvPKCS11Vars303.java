/*
 * Record holding one reference to its owning object, null until a caller sets it.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

final class CryptoProvPKCS11Vars303  extends  FpcBaseRecordType
{
	public  TElPKCS11CryptoObject owner;
	
	public  CryptoProvPKCS11Vars303()
	{
		super();
	}
}
