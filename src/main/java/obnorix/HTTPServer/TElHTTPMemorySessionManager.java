/*
 * Keeps sessions in an in-memory list guarded by a shared resource used as a reentrant per-thread
 * write lock. Apart from Destroy, each operation brackets its work with lock and unlock in
 * try/finally, so one thread's calls are serialized against other threads. Lookups are linear
 * scans that return the first session whose field matches. Sessions added here are owned by the
 * manager: clear and Destroy free each one, while the remove overloads hand the session back
 * without freeing it.
 */
package obnorix.HTTPServer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;

public class TElHTTPMemorySessionManager extends TElHTTPCustomSessionManager {
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}
	protected TElSharedResource FMtx = new TElSharedResource();
	protected ArrayList FSessions = new ArrayList();
	/**
	 * Read by other threads in lock without holding FMtx, hence volatile. It is null whenever no
	 * thread holds the lock.
	 */
	private volatile Thread FLockOwner = null;
	/**
	 * Number of nested lock calls by the owning thread; only the owner changes it.
	 */
	private int FLockDepth;
	@Override
	public void Destroy() {
		int i, last;
		FMtx.waitToWrite();
		try {
			last = FSessions.getCount() - 1;
			// The do-while that starts at i = -1 visits indices 0..last. The last >= 0 guard skips
			// it for an empty list; the scans below use the same pattern.
			if (last >= 0) {
				i = -1;
				do {
					i = i + 1;
					Object[] _obj = new Object[] {((TElHTTPSession)FSessions.getItem(i))};
					SBUtils.freeAndNil(_obj);
				} while (!(last <= i));
			}
			Object[] _obj = new Object[] {FSessions};
			SBUtils.freeAndNil(_obj);
			FSessions = (ArrayList)_obj[0];
		} finally {
			Object[] _obj = new Object[] {FMtx};
			SBUtils.freeAndNil(_obj);
			FMtx = (TElSharedResource)_obj[0];
		}
		super.Destroy();
	}
	public int add(final TElHTTPSession session) {
		int result;
		lock();
		try {
			result = FSessions.add_2(session);
		} finally {
			unlock();
		}
		return result;
	}
	public boolean remove(final TElHTTPSession session) {
		boolean result;
		// Matches by session ID, not object identity. It removes the first stored session with
		// that ID and returns true only if one was found; that session is not freed.
		result = remove(session.getSessionID()) != (TElHTTPSession)null;
		return result;
	}
	public TElHTTPSession remove(final String aSessionID) {
		TElHTTPSession result;
		int i, last;
		lock();
		try {
			last = FSessions.getCount() - 1;
			if (last >= 0) {
				i = -1;
				do {
					i = i + 1;
					if (SBStrUtils.stringEquals(aSessionID, ((TElHTTPSession)FSessions.getItem(i)).getSessionID())) {
						result = (obnorix.HTTPServer.TElHTTPSession)FSessions.getItem(i);
						FSessions.removeAt(i);
						// Returning inside try still runs finally, so the lock is released on a
						// match too.
						return result;
					}
				} while (!(last <= i));
			}
			result = (TElHTTPSession)null;
		} finally {
			unlock();
		}
		return result;
	}
	/**
	 * The index is passed unchanged to FSessions, and the removed session is returned unfreed.
	 */
	public TElHTTPSession remove(final int index) {
		TElHTTPSession result;
		lock();
		try {
			result = (TElHTTPSession)FSessions.getItem(index);
			FSessions.removeAt(index);
		} finally {
			unlock();
		}
		return result;
	}
	/**
	 * Returns the first session whose ID equals aSessionID, or null. The lock is released before
	 * returning. A caller that must keep the session from being removed meanwhile can hold lock()
	 * across the call, since the lock nests.
	 */
	public TElHTTPSession findBySessionID(final String aSessionID) {
		TElHTTPSession result;
		int i, last;
		lock();
		try {
			last = FSessions.getCount() - 1;
			if (last >= 0) {
				i = -1;
				do {
					i = i + 1;
					if (SBStrUtils.stringEquals(aSessionID, ((TElHTTPSession)FSessions.getItem(i)).getSessionID())) {
						result = (obnorix.HTTPServer.TElHTTPSession)FSessions.getItem(i);
						return result;
					}
				} while (!(last <= i));
			}
			result = (TElHTTPSession)null;
		} finally {
			unlock();
		}
		return result;
	}
	/**
	 * Same first-match scan as findBySessionID, comparing each session's auth code; the two
	 * methods below compare access and refresh tokens the same way.
	 */
	public TElHTTPSession findByAuthCode(final String authCode) {
		TElHTTPSession result;
		int i, last;
		lock();
		try {
			last = FSessions.getCount() - 1;
			if (last >= 0) {
				i = -1;
				do {
					i = i + 1;
					if (SBStrUtils.stringEquals(authCode, ((TElHTTPSession)FSessions.getItem(i)).getAuthCode())) {
						result = (obnorix.HTTPServer.TElHTTPSession)FSessions.getItem(i);
						return result;
					}
				} while (!(last <= i));
			}
			result = (TElHTTPSession)null;
		} finally {
			unlock();
		}
		return result;
	}
	public TElHTTPSession findByAccessToken(final String accessToken) {
		TElHTTPSession result;
		int i, last;
		lock();
		try {
			last = FSessions.getCount() - 1;
			if (last >= 0) {
				i = -1;
				do {
					i = i + 1;
					if (SBStrUtils.stringEquals(accessToken, ((TElHTTPSession)FSessions.getItem(i)).getAccessToken())) {
						result = (obnorix.HTTPServer.TElHTTPSession)FSessions.getItem(i);
						return result;
					}
				} while (!(last <= i));
			}
			result = (TElHTTPSession)null;
		} finally {
			unlock();
		}
		return result;
	}
	public TElHTTPSession findByRefreshToken(final String refreshToken) {
		TElHTTPSession result;
		int i, last;
		lock();
		try {
			last = FSessions.getCount() - 1;
			if (last >= 0) {
				i = -1;
				do {
					i = i + 1;
					if (SBStrUtils.stringEquals(refreshToken, ((TElHTTPSession)FSessions.getItem(i)).getRefreshToken())) {
						result = (obnorix.HTTPServer.TElHTTPSession)FSessions.getItem(i);
						return result;
					}
				} while (!(last <= i));
			}
			result = (TElHTTPSession)null;
		} finally {
			unlock();
		}
		return result;
	}
	/**
	 * A nested lock by the thread that holds the lock is counted, so an outer caller keeps the
	 * lock when an inner method here returns; only the outermost unlock releases it.
	 */
	public void lock() {
	// Only a thread that does not already own the lock waits on FMtx, and it becomes owner only
	// after waitToWrite returns. The owner just deepens the count and never blocks on itself.
	if (FLockOwner != Thread.currentThread()) {
		FMtx.waitToWrite();
		FLockOwner = Thread.currentThread();
		FLocked = true;
	}
	FLockDepth++;
	}
	public void unlock() {
	// A call from a thread that does not own the lock changes nothing. For the owner, lock, lock,
	// unlock, unlock takes the depth 1, 2, 1, 0, and FMtx.done runs only at 0.
	if (FLockOwner == Thread.currentThread() && --FLockDepth == 0) {
		FLocked = false;
		FLockOwner = null;
		FMtx.done();
	}
	}
	/**
	 * Passes every session to freeAndNil before emptying the list. Session objects obtained
	 * earlier from getSession or a find must not be used afterwards.
	 */
	public void clear() {
		int i, last;
		lock();
		try {
			last = FSessions.getCount() - 1;
			if (last >= 0) {
				i = -1;
				do {
					i = i + 1;
					Object[] _obj = new Object[] {((TElHTTPSession)FSessions.getItem(i))};
					SBUtils.freeAndNil(_obj);
				} while (!(last <= i));
			}
			FSessions.clear();
		} finally {
			unlock();
		}
	}
	/**
	 * The count can change as soon as unlock runs. Hold lock() across getCount and getSession to
	 * index the list consistently.
	 */
	public int getCount() {
		int result;
		lock();
		try {
			result = FSessions.getCount();
		} finally {
			unlock();
		}
		return result;
	}
	public TElHTTPSession getSession(final int index) {
		TElHTTPSession result;
		lock();
		try {
			result = (TElHTTPSession)FSessions.getItem(index);
		} finally {
			unlock();
		}
		return result;
	}

}
