/*
 * Runs the IMAP client's idle timer on its own thread. execute waits for start() to signal FStart,
 * then waits up to FClient.FIdleTimeout seconds on FStop. If stop() does not arrive in that time,
 * it calls FClient.tryIdle(true, true, false) and arms itself again through start(). destroy()
 * sets the terminated flag and then signals both events, so a blocked wait wakes, sees the flag
 * and leaves the loop. Both events are freed when execute ends.
 */
package obnorix.Mail;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.ManualResetEvent;
import obnorix.Base.SBUtils;
import obnorix.Base.TElThread;

public class TElIMAPTimeoutThread extends TElThread {
    protected TElIMAPClient FClient;
    protected ManualResetEvent FStart;
    protected ManualResetEvent FStop;

    public TElIMAPTimeoutThread(TElIMAPClient client) {
        // Created suspended so the events and client are assigned before execute can read them;
        // resume() at the end lets it run.
        super(true);
        FStart = new ManualResetEvent(false);
        FStop = new ManualResetEvent(false);
        FClient = client;
        resume();
    }

    @Override
    protected void execute() {
        boolean waited;
        while (!getTerminated()) {
            FStart.waitOne();
            // Both events are manual-reset, so each must be cleared after its wait; otherwise
            // every later waitOne would return at once and the loop would spin.
            FStart.reset();
            if (getTerminated()) break;
            // The timeout is in milliseconds: an FIdleTimeout of 29 waits 29000 ms. waited is true
            // only when stop() signalled FStop first.
            waited = FStop.waitOne(FClient.FIdleTimeout * 1000);
            FStop.reset();
            if (getTerminated()) break;
            if (!waited) {
                try {
                    FClient.tryIdle(true, true, false);
                } finally {
                    // Runs even when tryIdle throws, so the next timeout is always armed.
                    start();
                }
            }
        }
        // freeAndNil leaves the fields null, and the null checks in start() and stop() then make
        // later calls do nothing.
        java.lang.Object[] tempObject = {FStart};
        SBUtils.freeAndNil(tempObject);
        FStart = (ManualResetEvent) tempObject[0];
        tempObject = new java.lang.Object[]{FStop};
        SBUtils.freeAndNil(tempObject);
        FStop = (ManualResetEvent) tempObject[0];
    }

    public final void destroy() {
        terminate();
        // Signals both events after terminate() so execute wakes from whichever wait it is in.
        start();
        stop();
    }

    public final void start() {
        if (FStart != null) FStart.set();
    }

    public final void stop() {
        if (FStop != null) FStop.set();
    }

    // dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElIMAPTimeoutThread create(
            Class<? extends TElThread> c, boolean Suspended) {
        VirtualCreateMethod createMethod = new VirtualCreateMethod();
        new VirtualCreateMethod(c, "create__fpcvirtualclassmethod__",
                new java.lang.Class[]{Class.class, boolean.class}).fpcDeepCopy(createMethod);
        return createMethod.invoke(Suspended);
    }

    public static TElIMAPTimeoutThread create__fpcvirtualclassmethod__(
            Class<? extends TElThread> c, boolean Suspended) {
        // Builds a thread with no client and no events, unlike the client constructor.
        return new TElIMAPTimeoutThread(Suspended);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElIMAPTimeoutThread() {
    }

    public TElIMAPTimeoutThread(boolean Suspended) {
        super(Suspended);
    }

    private static final class VirtualCreateMethod extends FpcBaseProcVarType {
        public VirtualCreateMethod() {
        }

        public VirtualCreateMethod(Object object, java.lang.String fieldName,
                                   java.lang.Class[] paramtypes) {
            super(object, fieldName, paramtypes);
        }

        public VirtualCreateMethod(TMethod method) {
            super(method);
        }

        public final TElIMAPTimeoutThread invoke(boolean Suspended) {
            return (TElIMAPTimeoutThread) invokeObjectFunc(new java.lang.Object[]{Suspended});
        }
    }
}
