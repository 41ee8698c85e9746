/*
 * Holds one TSBWebDAVACLError as a settable object. getValue starts from waeNone but returns the
 * stored field, which is null until setValue is called.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.TObject;

import obnorix.DAVCommon.TSBWebDAVACLError;

public class TElWebDAVACLErrorParam extends TObject
{
  
	TSBWebDAVACLError FValue;
	
	public TSBWebDAVACLError getValue()
	{
		TSBWebDAVACLError result = TSBWebDAVACLError.waeNone;
		result = FValue;
		return result;
	}
	public void setValue(TSBWebDAVACLError value)
	{
		FValue = value;
	}
	
	
	
	
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper(){
	}
}
