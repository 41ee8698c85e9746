package obnorix.Base;

import java.util.concurrent.locks.ReentrantLock;

import org.freepascal.rtl.TObject;

/**
 * The lock is reentrant: one thread may acquire repeatedly, but each acquire needs a matching
 * release.
 */
public class TElCriticalSection extends TObject
{
	ReentrantLock FObj;

	public TElCriticalSection()
	{
		super();
		FObj = new ReentrantLock();
	}

	@Override
	public void Destroy()
	{
		// Only a section held by this thread can be left; freeing an unheld one must not throw.
		if (FObj.isHeldByCurrentThread())
			FObj.unlock();
		Object[] lockRef = {FObj};
		SBUtils.freeAndNil(lockRef);
		FObj = (ReentrantLock) lockRef[0];
	}

	public final void acquire()
	{
		FObj.lock();
	}

	/**
	 * ReentrantLock.unlock throws IllegalMonitorStateException when the current thread does not
	 * hold the lock.
	 */
	public final void release()
	{
		FObj.unlock();
	}


	static {
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper() {}
}
