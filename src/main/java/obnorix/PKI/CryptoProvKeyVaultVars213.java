/*
 * Record holding one reference to its owning key, null until a caller sets it.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

final class CryptoProvKeyVaultVars213  extends  FpcBaseRecordType
{
	public  TElKeyVaultCryptoKey owner;
	
	public  CryptoProvKeyVaultVars213()
	{
		super();
	}
}
