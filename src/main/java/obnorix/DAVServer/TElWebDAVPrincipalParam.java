/*
 * Holds one principal reference, which callers read and replace through its getter and setter.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.TObject;

public class TElWebDAVPrincipalParam extends TObject
{
	TElWebDAVPrincipal FValue;
	
	public TElWebDAVPrincipal getValue()
	{
		return FValue;
	}
	
	public void setValue(TElWebDAVPrincipal Value)
	{
		FValue = Value;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
}
