/*
 * Carries a certificate and a ReleaseObj flag as public fields; nothing in this class reads or
 * sets them.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;

public class TElJAdESCertificateNeededEventParams extends TObject
{
	public boolean ReleaseObj;
	public TElX509Certificate Certificate;
	
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	

	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
