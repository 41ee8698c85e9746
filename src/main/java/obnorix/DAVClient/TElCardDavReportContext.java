/*
 * Plain holder that pairs a multistatus response with an integer field and has no logic of its
 * own.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.TObject;

@SuppressWarnings({"cast", "null"})
public class TElCardDavReportContext extends TObject
{
	
	public TElWebDAVMultistatusResponse Resp;
	public int P;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
