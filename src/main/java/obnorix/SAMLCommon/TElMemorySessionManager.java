package obnorix.SAMLCommon;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;

/**
 * Session list guarded by FMtx; every public operation takes the lock exclusively through lock()
 * and unlock().
 */
public class TElMemorySessionManager extends TElCustomSessionManager
{
	protected ArrayList FSessions;
	protected TElSharedResource FMtx;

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
	 * The FLocked flag makes lock() re-entrant from the same path: a second call does not wait
	 * again on the mutex the caller already holds.
	 */
	@Override
	public void lock()
	{
		if (!FLocked)
		{
			FMtx.waitToWrite();
			FLocked = true;
		}
	}

	@Override
	public void unlock()
	{
		// Clears the flag before releasing, so one unlock ends every nested lock() at once; the
		// methods below call lock inside a caller's lock and so release it early.
		if (FLocked)
		{
			FLocked = false;
			FMtx.done();
		}
	}

	/**
	 * Frees each session object, not just the list entries, so references held elsewhere stop
	 * being usable after clear.
	 */
	@Override
	public void clear()
	{
		TElSAMLSession sess;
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

	/**
	 * Index must be within 0 to getCount() minus 1. The session is taken out of the list without
	 * being freed, and ownership passes to the caller.
	 */
	@Override
	public TElSAMLSession remove(int Index)
	{
		TElSAMLSession result;
		lock();
		try
		{
			result = (TElSAMLSession)FSessions.getItem(Index);
			FSessions.removeAt(Index);
		}
		finally
		{
			unlock();
		}
		return result;
	}

	/**
	 * Removes and returns the first session whose ID matches, leaving it unfreed; returns null
	 * when none matches. The loop stops once i passes the last index.
	 */
	@Override
	public TElSAMLSession remove(String SessionID)
	{
		int tempVal;
		int i;
		TElSAMLSession rem;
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
					{
						rem = (TElSAMLSession)FSessions.getItem(i);
						FSessions.removeAt(i);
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

	/**
	 * Linear search for the first match; the session stays owned by the list.
	 */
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
