/*
 * Concrete subclass of TElJAdESCustomCertificateIds that adds only an empty static helper call.
 */
package obnorix.PKI;

public class TElJAdESCertificateIds extends TElJAdESCustomCertificateIds
{
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
