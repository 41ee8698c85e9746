/*
 * Default exception policy: handleException returns true for every exception, which asks the
 * caller to rethrow it.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElCustomExceptionHandler extends TObject
{
	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public boolean handleException(Exception e)
	{
		boolean doThrow;
		doThrow = true;

		return doThrow;
	}

}
