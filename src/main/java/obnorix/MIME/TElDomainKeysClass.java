/*
 * Empty class deriving from the base object, holding only an empty static initialiser hook.
 */
package obnorix.MIME;

import obnorix.Base.TSBBaseObject;

public class TElDomainKeysClass extends TSBBaseObject
{
	static {
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}
// end of properties' methods
}
