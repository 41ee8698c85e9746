/*
 * Keeps SAML sessions in an in-memory list and guards it with a reentrant lock built on a shared
 * resource held in write mode. Each public method wraps its work in lock() and unlock(), so a
 * thread that already called lock() can call any of them. Reads such as getCount and find are
 * exclusive as well. Lookups by ID scan the list in order, compare each session's getSession()
 * string and return the first match.
 */
package obnorix.SAMLCommon;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;

public class TElMemorySessionManager extends TElCustomSessionManager
{
	protected ArrayList FSessions;
	protected TElSharedResource FMtx;
	/**
	 * Owner thread and nesting depth of the current lock. Only the owner changes the depth, and
	 * only once it holds the mutex.
	 */
	private volatile Thread FLockOwner;
	private int FLockDepth;

	public TElMemorySessionManager()
	{
		FMtx = new TElSharedResource();
		FSessions = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		TElSAMLSession sess;
		FMtx.waitToWrite();
		try
		{
			// Each session is freed before the list itself. The do-while runs i from 0 to count-1
			// and is skipped when the list is empty.
			int tempVal = FSessions.getCount() - 1;
			if (tempVal >= 0)
			{
				int i = -1;
				do
				{
					i++;
					Object[] tempObj = {FSessions.getItem(i)};
					sess = (TElSAMLSession) tempObj[0];
					SBUtils.freeAndNil(tempObj);
					sess = (TElSAMLSession) tempObj[0];
				}
				while (tempVal > i);
			}
			Object[] tempObj = {FSessions};
			SBUtils.freeAndNil(tempObj);
			FSessions = (ArrayList) tempObj[0];
		}
		finally
		{
			Object[] tempObj = {FMtx};
			SBUtils.freeAndNil(tempObj);
			FMtx = (TElSharedResource) tempObj[0];
		}
		super.Destroy();
	}

	/**
	 * A repeated lock() by the thread that holds the mutex only counts the nesting; it does not
	 * wait again on the mutex that thread already holds.
	 */
	@Override
	public void lock()
	{
		if (FLockOwner != Thread.currentThread())
		{
			FMtx.waitToWrite();
			FLockOwner = Thread.currentThread();
			FLocked = true;
		}
		// Every call counts, including the first, so unlock must be called once for each lock.
		FLockDepth++;
	}

	@Override
	public void unlock()
	{
		// Only the owning thread's outermost unlock releases the mutex.
		if (FLockOwner == Thread.currentThread() && --FLockDepth == 0)
		{
			FLockOwner = null;
			FLocked = false;
			FMtx.done();
		}
	}

	@Override
	public void clear()
	{
		TElSAMLSession sess;
		// Because lock() is reentrant, clear can run while the calling thread already holds the
		// lock.
		lock();
		try
		{
			int tempVal = FSessions.getCount() - 1;
			if (tempVal >= 0)
			{
				int i = -1;
				do
				{
					i++;
					Object[] tempObj = {FSessions.getItem(i)};
					sess = (TElSAMLSession) tempObj[0];
					SBUtils.freeAndNil(tempObj);
					sess = (TElSAMLSession) tempObj[0];
				}
				while (tempVal > i);
			}
			FSessions.clear();
		}
		finally
		{
			unlock();
		}
	}

	@Override
	public int add(TElSAMLSession ASession)
	{
		int result;
		lock();
		try
		{
			result = FSessions.add_2(ASession);
		}
		finally
		{
			unlock();
		}
		return result;
	}

	@Override
	public TElSAMLSession remove(int Index)
	{
		TElSAMLSession result;
		lock();
		try
		{
			// The item is read before removeAt, so the removed session can still be returned to
			// the caller.
			result = (TElSAMLSession)FSessions.getItem(Index);
			FSessions.removeAt(Index);
		}
		finally
		{
			unlock();
		}
		return result;
	}

	@Override
	public TElSAMLSession remove(String SessionID)
	{
		int tempVal;
		int i;
		TElSAMLSession rem;
		lock();
		try
		{
			// With two sessions, tempVal is 1. Indices 0 and 1 are checked, and the loop ends once
			// i reaches 2, because then i - 1 equals tempVal.
			tempVal = FSessions.getCount() - 1;
			if (tempVal >= 0)
			{
				i = 0;
				do
				{
					if (SBStrUtils.stringEquals(SessionID, ((TElSAMLSession)FSessions.getItem(i)).getSession()))
					{
						rem = (TElSAMLSession)FSessions.getItem(i);
						FSessions.removeAt(i);
						// Returning inside try still runs the finally block, so the lock is also
						// released on a match.
						return rem;
					}
					{i++; }
				}
				while (tempVal != i - 1);
			}
		}
		finally
		{
			unlock();
		}
		return null;
	}

	@Override
	public TElSAMLSession find(String SessionID)
	{
		int tempVal;
		int i;
		lock();
		try
		{
			tempVal = FSessions.getCount() - 1;
			if (tempVal >= 0)
			{
				i = 0;
				do
				{
					if (SBStrUtils.stringEquals(SessionID, ((TElSAMLSession)FSessions.getItem(i)).getSession()))
						return (TElSAMLSession)FSessions.getItem(i);
					else
						i++;
				}
				while (tempVal != i - 1);
			}
		}
		finally
		{
			unlock();
		}
		return null;
	}

	@Override
	public TElSAMLSession getSession(int Index)
	{
		TElSAMLSession result;
		lock();
		try
		{
			result = (TElSAMLSession)FSessions.getItem(Index);
		}
		finally
		{
			unlock();
		}
		return result;
	}

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
	public int getCount()
	{
    int result;
		lock();
		try
		{
			result = FSessions.getCount();
    }
		finally
		{
			unlock();
		}
    return result;
	}

}
