/*
 * Holds a request payload as one public byte array, Value, with no behaviour of its own.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

//class TElOCSPClientRequest
public class TElOCSPClientRequest extends TObject
{
	public static void fpc_init_typed_consts_helper() {}

	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public byte[] Value;
}
