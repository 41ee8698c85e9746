/*
 * Runs a background loop that reads server responses for an IMAP client while the client is idling
 * and forwards them to the client's idle handler. Two manual-reset events coordinate it with the
 * caller: start sets FStart to let one receive session begin, and waitStop blocks on FStop, which
 * execute sets when the session ends. Each response is gathered into a shared update object, whose
 * contents are passed to the client and then cleared. When the thread ends it signals both events
 * so that no waiter stays blocked, and then frees the events and the update.
 */
package obnorix.Mail;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.ManualResetEvent;
import obnorix.Base.SBUtils;
import obnorix.Base.TElThread;

public class TElIMAPIdleThread extends TElThread
{
    /**
     * Builds a proc-var for the method named create__fpcvirtualclassmethod__ on the given class
     * and invokes it with suspended, so which constructor runs depends on that class.
     */
    public static TElIMAPIdleThread create(Class<? extends TElThread> __fpcvirtualclassmethod, boolean suspended)
    {
        VirtualClassMethodProcVar procVar;

        procVar = new VirtualClassMethodProcVar(__fpcvirtualclassmethod, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class});

        return procVar.invoke(suspended);
    }

    public static TElIMAPIdleThread create__fpcvirtualclassmethod__(Class<? extends TElThread> __fpcvirtualclassmethod, boolean suspended)
    {
        return new TElIMAPIdleThread(suspended);
    }

    /**
     * Setting FStart after terminate wakes an execute loop that is blocked waiting to start, so it
     * can see the terminated flag and exit.
     */
    final public void destroy()
    {
        terminate();
        start();
    }

    /**
     * The update is cleared only after the handler returns, so the handler sees the complete
     * batch, and the next response starts from an empty one.
     */
    final public void tryCallEvents()
    {
        this.FClient.doOnIdle(this.FUpdate);
        this.FUpdate.clear();
    }

    /**
     * Returns at once if the event has already been freed. It is reset after the wait, so the next
     * waitStop blocks until the next session ends.
     */
    final public void waitStop()
    {
        if (this.FStop != null)
        {
            this.FStop.waitOne();
            this.FStop.reset();
        }
    }

    final public void start()
    {
        if (this.FStart != null)
        this.FStart.set();
    }

    /**
     * Each pass of the outer loop is one idle session: it waits for start, receives until a
     * session-ending token arrives or the thread is terminated, and then signals FStop.
     */
    protected void execute()
    {
        TSBIMAPToken token = TSBIMAPToken.imapUnknownToken;
        while (!getTerminated())
        {
            this.FStart.waitOne();
            // FStart is a manual-reset event, so without this reset the next pass would not block
            // and sessions would run back to back.
            this.FStart.reset();
            try
            {
                receiveLoop:
                while (!getTerminated())
                {
                    token = this.FClient.receiveResponse(this.FUpdate);
                    switch (token.fpcOrdinal())
                    {
                        default:
                            // Before the handler is called, the update takes a snapshot of the
                            // client's current mailbox state.
                            this.FUpdate.getMailBoxState().copyFrom(this.FClient.getMailBoxState());
                            tryCallEvents();
                            break;
                        case 0:
                        case 2:
                        case 4:
                        case 6:
                        case 8:
                            // these tokens end the current idle session; wait for the next start
                            break receiveLoop;
                        case 9:
                            // Ordinal 9 goes straight to the next receive without copying state or
                            // calling the handler.
                            continue;
                    }
                }
            }
            finally
            {
                // Set even when receiveResponse throws, so a caller in waitStop is always released
                // when a session ends.
                this.FStop.set();
            }
        }
        this.FStop.set();
        this.FStart.set();
        Object[] _compoundTmp0 = new Object[]{this.FStop};
        SBUtils.freeAndNil(_compoundTmp0);
        this.FStop = (ManualResetEvent)_compoundTmp0[0];
        Object[] _compoundTmp1 = new Object[]{this.FStart};
        SBUtils.freeAndNil(_compoundTmp1);
        this.FStart = (ManualResetEvent)_compoundTmp1[0];
        Object[] _compoundTmp2 = new Object[]{this.FUpdate};
        SBUtils.freeAndNil(_compoundTmp2);
        this.FUpdate = (TElIMAPIdleUpdate)_compoundTmp2[0];
    }

    protected TElIMAPIdleUpdate FUpdate;
    protected ManualResetEvent FStart;
    protected ManualResetEvent FStop;
    protected TElIMAPClient FClient;

    /**
     * The thread is created suspended, and every field is assigned before resume, so execute never
     * sees a null event, update or client.
     */
    public TElIMAPIdleThread(TElIMAPClient client)
    {
        super(true);
        this.FStart = new ManualResetEvent(false);
        this.FStop = new ManualResetEvent(false);
        this.FUpdate = new TElIMAPIdleUpdate();
        this.FClient = client;
        resume();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElIMAPIdleThread()
    {
    }

    public TElIMAPIdleThread(boolean suspended)
    {
        super(suspended);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
    {
        public VirtualClassMethodProcVar()
        {}

        public VirtualClassMethodProcVar(Object pobject, String pmethodName, Class[] pargTypes)
        {
            super(pobject, pmethodName, pargTypes);
        }

        public VirtualClassMethodProcVar(TMethod aData)
        {
            super(aData);
        }

        final public TElIMAPIdleThread invoke(boolean suspended)
        {
            return (TElIMAPIdleThread)invokeObjectFunc(new Object[]{suspended});
        }
    }
}
