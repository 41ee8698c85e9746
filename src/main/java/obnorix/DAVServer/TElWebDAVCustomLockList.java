/*
 * Base lock container for the WebDAV server, with neutral default bodies. Lookups (find,
 * findFirst, findNext, getLockByIndex) return null, getLockCount returns 0, findAll returns a new
 * empty list, and add, remove, enter, done and findClose do nothing. loadFromStream and
 * saveToStream throw EElWebDAVServerError.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.DAVCommon.EElWebDAVServerError;
import obnorix.DAVCommon.TElWebDAVLock;

public class TElWebDAVCustomLockList extends TSBBaseObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	public TElWebDAVLock find(String token)
	{
		TElWebDAVLock result = null;
		return result;
	}

	public void add(TElWebDAVLock lock)
	{
	}

	public void remove(TElWebDAVLock lock)
	{
	}

	public void done()
	{
	}

	public void enter(boolean forRead)
	{
	}

	public TElWebDAVLock findFirst(TObject[] index, String name)
	{
		TElWebDAVLock result = null;
		return result;
	}

	public TElWebDAVLock findNext(TObject index)
	{
		TElWebDAVLock result = null;
		return result;
	}

	public void findClose(TObject index)
	{
	}

	public TElWebDAVLock getLockByIndex(int index)
	{
		TElWebDAVLock result = null;
		return result;
	}

	public int getLockCount()
	{
		int result;
		result = 0;
		return result;
	}

	public ArrayList findAll(String path)
	{
		// A fresh ArrayList is created on each call, so the caller receives its own empty list.
		ArrayList result = new ArrayList();
		return result;
	}

	public void loadFromStream(TElStream stream, boolean merge)
	{
		throw new EElWebDAVServerError("Not implemented");
	}

	public void saveToStream(TElStream stream)
	{
		throw new EElWebDAVServerError("Not implemented");
	}

	/**
	 * getCount delegates to getLockCount, so a subclass that overrides getLockCount changes both
	 * counts.
	 */
	public int getCount()
	{
		return this.getLockCount();
	}
}
