/*
 * Abstract hooks a SAML adapter implements: reset, and handlers called with the HTTPS client
 * parameters on redirection, document end and exchange, plus one receiving ready output data.
 */
package obnorix.HTTPCommon;

import obnorix.Base.TSBBaseObject;

public abstract class TElCustomSAMLAdapter extends TSBBaseObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElCustomSAMLAdapter() {
		super();
	}
	
	public abstract void reset();
	
	public abstract void handleRedirection(TElHTTPSClientParams Params);
	
	public abstract void handleDocumentEnd(TElHTTPSClientParams Params);
	
	public abstract void handlePerformExchange(TElHTTPSClientParams Params);
	
	public abstract void handleReadyData(byte[] OutputData);
	
	public static void fpc_init_typed_consts_helper() { }
	
}
