/*
 * Provides a cache whose storage is supplied by subclasses through four hooks, each run while
 * holding FLock. get takes the read lock; put, isCached and release take the write lock. Each lock
 * is released in a finally block.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public abstract class TElCache extends TObject
{
    protected TElLock FLock;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElCache()
    {
        
        super();
        
    }

    /**
     * The cache takes ownership of lock: Destroy frees it.
     */
    public TElCache(TElLock lock) 
    {
        super();
        this.FLock = lock;
    }
    
    
    public abstract Class getNodeClass();

    @Override
    public void Destroy()
    {
        FLock.Free();
        super.Destroy();
    }

    protected abstract void doPut(Object key, Object value);

    protected abstract Object doGet(Object key);

    protected abstract boolean doIsCached(Object key);

    protected abstract void doRelease();

    public final Object get(Object key)
    {
        Object result;
        FLock.readLock();
        try
        {
            result = doGet(key);
        }
        finally {
            FLock.done();
        }

        return result;
    }

    public final void put(Object key, Object value)
    {
        FLock.writeLock();
        try
        {
            doPut(key, value);
        }
        finally {
            FLock.done();
        }

    }

    public final boolean isCached(Object key)
    {
        boolean result;
        // Unlike get, this check holds the lock exclusively.
        FLock.writeLock();
        try
        {
            result = doIsCached(key);
        }
        finally {
            FLock.done();
        }

        return result;
    }

    public final void release()
    {
        FLock.writeLock();
        try
        {
            doRelease();
        }
        finally {
            FLock.done();
        }

    }

    public static void fpc_init_typed_consts_helper() 
    {

    }

}
