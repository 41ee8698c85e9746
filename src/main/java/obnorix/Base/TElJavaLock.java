/*
 * Implements the library lock on one ReentrantLock, so readLock and writeLock take the same
 * exclusive lock and exclude each other. done releases it for either call, and the same thread may
 * re-enter as long as each lock call is matched by one done.
 */
package obnorix.Base;

import java.util.concurrent.locks.ReentrantLock;

public class TElJavaLock extends TElLock 
{

    ReentrantLock FNativeLock;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElJavaLock()
    {
        super();
        FNativeLock = new ReentrantLock();
    }


    @Override public void Destroy()
    {
        FNativeLock = null;
    }


    @Override public void readLock()
    {
        FNativeLock.lock();
    }


    @Override public void writeLock()
    {
        FNativeLock.lock();
    }


    @Override public void done()
    {
        FNativeLock.unlock();
    }


    public static void fpc_init_typed_consts_helper()
    {
    }

}
