/*
 * Concrete subclass of TElJAdESCustomCertificateValues that adds only an empty static helper call.
 */
package obnorix.PKI;

public class TElJAdESCertificateValues extends TElJAdESCustomCertificateValues
{
	
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
