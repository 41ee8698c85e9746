package obnorix.PKI;

import org.freepascal.rtl.TObject;

/**
 * Information about a PKCS#11 object found on a token. TElPKCS11CryptoKey declares a variable of
 * this type and reads nothing from it, so it carries no members.
 */
public class TElPKCS11ObjectInfo extends TObject
{
	public TElPKCS11ObjectInfo()
	{
		super();
	}
}
