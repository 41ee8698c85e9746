/*
 * Implements a manual-reset signal: set raises a boolean flag, reset lowers it, and both waitOne
 * overloads poll it under a ReentrantLock. The flag stays raised after a waiter returns, so every
 * later waitOne returns at once until reset is called. Waiting sleeps in 50 ms steps instead of
 * blocking on a condition, so a waiter can notice set up to about 50 ms late.
 */
package obnorix.Base;

import java.util.concurrent.locks.ReentrantLock;

import org.freepascal.rtl.TObject;

public class ManualResetEvent extends TObject
{
    /**
     * Guards each read and write of FSignaled, so set, reset and the waiting loops never see a
     * half-updated flag.
     */
    ReentrantLock FMtx = new ReentrantLock();

    boolean FSignaled;

    public ManualResetEvent()
    {
        FSignaled = false;
    }

    public ManualResetEvent(boolean signaled)
    {
        FSignaled = signaled;
    }

    @Override
    public void Destroy()
    {
        // freeAndNil works on an array slot, so the lock is wrapped in a one-element array and
        // whatever the slot holds afterwards is stored back.
        Object[] __obj = {FMtx};
        SBUtils.freeAndNil(__obj);
        FMtx = (ReentrantLock) __obj[0];
    }

    /**
     * Raises the flag and always returns true; polling waiters see it on their next 50 ms check.
     */
    public final boolean set()
    {
        FMtx.lock();
        try
        {
            FSignaled = true;
        }
        finally
        {
            FMtx.unlock();
        }
        return true;
    }

    /**
     * The flag is checked only once per 50 ms step. A timeout below 50 checks the flag once
     * without waiting. For example, 120 ms gives 3 checks over about 100 ms of waiting.
     */
    public final boolean waitOne(int waitTimeoutMSec)
    {
        try
        {
            boolean result = false;
            // polls the flag every 50 ms
            int iterations = waitTimeoutMSec / 50;
            while (true)
            {
                boolean finalize = false;
                FMtx.lock();
                try
                {
                    finalize = FSignaled;
                }
                finally
                {
                    FMtx.unlock();
                }
                if (finalize)
                {
                    result = true;
                    break;
                }
                // Tested after the flag, so a timeout of zero or below still reads the flag once
                // before giving up.
                if (iterations <= 0)
                    break;
                Thread.currentThread();
                Thread.sleep(50);
                iterations--;
            }
            return result;
        }
        catch (Throwable e)
        {
            // InterruptedException from sleep and any other failure are rethrown unchecked, so the
            // method declares no checked exceptions.
            throw sneakyThrow(e);
        }
    }

    /**
     * Waits with no limit, polling every 50 ms until the flag is raised, so it can only return
     * true.
     */
    public final boolean waitOne()
    {
        try
        {
            boolean result = false;
            while (true)
            {
                boolean finalize = false;
                FMtx.lock();
                try
                {
                    finalize = FSignaled;
                }
                finally
                {
                    FMtx.unlock();
                }
                if (finalize)
                {
                    result = true;
                    break;
                }
                Thread.currentThread();
                Thread.sleep(50);
            }
            return result;
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    /**
     * Lowers the flag and always returns true; waiters already polling keep waiting until the next
     * set.
     */
    public final boolean reset()
    {
        FMtx.lock();
        try
        {
            FSignaled = false;
        }
        finally
        {
            FMtx.unlock();
        }
        return true;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
