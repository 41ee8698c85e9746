/*
 * Carries one reply payload as a public byte array, Value, and has no behaviour of its own.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

//class TElOCSPServerReply
public class TElOCSPServerReply extends TObject
{
	public static void fpc_init_typed_consts_helper() {}

	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public byte[] Value;
}
