/*
 * Abstract string store keyed by resource name and key. Values are written, read into a TSBString,
 * deleted per key, dropped per resource, and persisted by flush.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBString;

public abstract class TElWebDAVCustomResourceStorage extends TObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public abstract void flush();

	public abstract void drop(String resourceName);

	public abstract void write(String resourceName, String key, String data);

	public abstract void delete(String resourceName, String key);

	public abstract boolean read(String resourceName, String key, TSBString data);
}
