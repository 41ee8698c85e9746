/*
 * Empty record type that adds no fields or behavior to its base record.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

final class CryptoProvKeyVaultVars330  extends  FpcBaseRecordType
{
	
	public  CryptoProvKeyVaultVars330()
	{
		super();
	}
}
