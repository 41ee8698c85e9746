/*
 * Carries one short error code, Value, and has no behaviour of its own.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

//class TElOCSPServerErrorParam
public class TElOCSPServerErrorParam extends TObject
{
	public static void fpc_init_typed_consts_helper() {}

	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public short Value;
}
