/*
 * A plain holder with two public fields, a stream and a FreeOnClose flag, that callers set and
 * read directly; it has no behaviour of its own.
 */
package obnorix.Office;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;

public class TElOfficeCreateTemporaryStreamEventParams extends TObject
{
	public TElStream Stream;

	public boolean FreeOnClose;

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TElOfficeCreateTemporaryStreamEventParams.fpc_init_typed_consts_helper();
	}

}
