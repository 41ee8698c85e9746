/*
 * Pairs a short result code with a reply byte array, both public and without behaviour.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

//class TElOCSPServerResultWithReply
public class TElOCSPServerResultWithReply extends TObject
{
	public static void fpc_init_typed_consts_helper() {}

	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public short Result;
	public byte[] Reply;
}
