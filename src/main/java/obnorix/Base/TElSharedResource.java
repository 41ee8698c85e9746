/*
 * Guards a shared resource with one ReentrantLock: waitToRead and waitToWrite both take the same
 * exclusive lock, and done releases it. When Enabled is false all three calls do nothing, so the
 * lock is neither taken nor released.
 */
package obnorix.Base;

import java.util.concurrent.locks.ReentrantLock;

import org.freepascal.rtl.TObject;

public class TElSharedResource extends TObject
{
    ReentrantLock FSynchronizer = new ReentrantLock();
    boolean FEnabled = true;

    static {
        fpc_init_typed_consts_helper();
    }

    public boolean getEnabled()
    {
        return FEnabled;
    }
    public void setEnabled(boolean Value)
    {
        FEnabled = Value;
    }

    public static void fpc_init_typed_consts_helper() {}

    public void Destroy()
    {
        Object[] holder = new Object[] {FSynchronizer};
        SBUtils.freeAndNil(holder);
        FSynchronizer = ((ReentrantLock)holder[0]);
        super.Destroy();
    }


    public final void waitToRead()
    {
        if (getEnabled())
            FSynchronizer.lock();
    }

    public final void waitToWrite()
    {
        if (getEnabled())
            FSynchronizer.lock();
    }

    /**
     * Enabled must have the same value here as at the matching wait call, since unlocking a
     * ReentrantLock this thread does not hold throws IllegalMonitorStateException.
     */
    public final void done()
    {
        if (getEnabled())
            FSynchronizer.unlock();
    }
}
