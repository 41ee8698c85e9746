package obnorix.SSLClient;

import obnorix.Base.TElCustomDNSClient;
import obnorix.Base.TElDNSClientPoolFactory;

/**
 DNS Over TLS factory class
*/
class TElDNSOverTLSFactory extends TElDNSClientPoolFactory
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 Creates a DNS over TLS client for the given address.
	 <p>Overrides obnorix.Base.TElDNSClientPoolFactory#createClient</p>
	*/
	public TElCustomDNSClient createClient(String address)
	{
		TElCustomDNSClient result = null;
		// Each call builds a new client, so pooled clients never share state; the address is set
		// before the client is handed back.
		result = new TElDNSOverTLSClient();
		result.setAddress(address);
		return result;
	}

	public TElDNSOverTLSFactory()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
		
	}

}
