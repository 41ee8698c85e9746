/*
 * Provides the locking and usage counters for an object pool whose storage lives in subclasses.
 * The public get, put, cleanup and release wrap the abstract do-methods in FLock: get holds the
 * read lock and the others hold the write lock. get also records the time and count of retrievals,
 * and put counts returns. The pool frees the lock in Destroy.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public abstract class TElPool extends TObject {
	protected TElLock FLock;
	protected int FSize;
	protected long FLastGet;
	protected long FGets;
	protected long FPuts;
	protected int FTTL;

	protected abstract void doCleanup();

	protected abstract Object doGet() throws IllegalAccessException, InstantiationException;

	protected abstract void doPut(Object node);
	
	protected abstract void doRelease();
	
	public abstract Class getNodeClass();

	public TElPool(TElLock aLock) {
		FLock = aLock;
		FSize = 0;
		// FLastGet starts at the construction time in milliseconds, and FTTL starts at 10000; this
		// class only reads FSize.
		FLastGet = System.currentTimeMillis();
		FGets = 0;
		FPuts = 0;
		FTTL = 10000;
	}

	public TElPool() {}
	
	@Override
	public void Destroy() {
		FLock.Free();
		super.Destroy();
	}
	
	public final Object get() throws IllegalAccessException, InstantiationException {
		FLock.readLock();
		try {
			// The timestamp and counter are updated only after doGet returns; if it throws, the
			// lock is still released and neither changes.
			Object node = doGet();
			FLastGet = System.currentTimeMillis();
			FGets++;
			return node;
		} finally {
			FLock.done();
		}
	}
	
	public final void put(Object node) {
		FLock.writeLock();
		try {
			doPut(node);
			FPuts++;
		} finally {
			FLock.done();
		}
	}

	public final void cleanup() {
		FLock.writeLock();
		try {
			doCleanup();
		} finally {
			FLock.done();
		}
	}

	public final void release() {
		FLock.writeLock();
		try {
			doRelease();
		} finally {
			FLock.done();
		}
	}

	public long getLastGet() {
		return FLastGet;
	}

	public int getSize() {
		return FSize;
	}

	public int getTTL() {
		return FTTL;
	}
	
	public void setTTL(int value) {
		FTTL = value;
	}
		
	
}
