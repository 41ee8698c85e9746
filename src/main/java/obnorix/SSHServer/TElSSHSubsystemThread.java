/*
 * Runs a synchronous SSH subsystem handler on its own thread. execute calls the handler's run and,
 * when run returns, fires OnTerminateSubsystem with the thread as sender if a method is assigned.
 * The main constructor creates the thread suspended and rejects any handler whose type ordinal is
 * not zero by freeing it and throwing. It also links the handler's terminate-request callback to
 * terminateRequest, so the handler can ask whether the thread has been told to stop. The thread
 * owns the handler and frees it in Destroy.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElSSHSubsystemThread extends TElThread
{
    TNotifyEvent FOnTerminateSubsystem = new TNotifyEvent();
    TElCustomSSHSubsystemHandler FHandler;
    TSSHChannelType FChannelType;

    /**
     * Copies the thread's Terminated state into the caller's terminated out-parameter; it never
     * changes that state.
     */
    final  void terminateRequest(TObject sender , TSBBoolean terminated ) {
        TSBBoolean.assign(getTerminated()).fpcDeepCopy( terminated);
    }

    protected void execute() {
        FHandler.run();
        if (FOnTerminateSubsystem.method.code != null)
            FOnTerminateSubsystem.invoke( this);
    }

    public TElSSHSubsystemThread(TElCustomSSHSubsystemHandler handler , TElSSHTunnelConnection channel , boolean initialySuspended ) {
        // Always starts suspended, whatever initialySuspended says, so the handler is checked and
        // linked before execute can run; resume is called only at the end.
        super(true);
        FHandler = handler;
        FChannelType = TSSHChannelType.ctNone;
        // only synchronous handlers (ordinal 0) can run inside this thread
        if (FHandler.handlerType().fpcOrdinal() != 0)
        {
            {
                // Passes FHandler through a one-element array so freeAndNil can replace the
                // reference, then reads the slot back. This frees the rejected handler before the
                // exception leaves the constructor.
                Object[] _object = {FHandler};
                SBUtils.freeAndNil(_object);
                FHandler = (TElCustomSSHSubsystemHandler) _object[0];
            }
            throw new EElSSHSubsystemHandlerError("Handler must be synchronous");
        }
        FHandler.setOnTerminateRequest(new TSBSSHSubsystemHandlerTerminateRequest(this, "terminateRequest", new Class<?>[] {TObject.class, TSBBoolean.class}));
        if (!(initialySuspended))
            this.resume();
    }
    
    public TElSSHSubsystemThread() {
        super();
    }
    
    public TElSSHSubsystemThread(boolean initialySuspended) {
        super(initialySuspended);
    }

    /**
     * Frees the owned handler before the base thread is torn down.
     */
    public void Destroy() {
        {
            Object[] _object = {FHandler};
            SBUtils.freeAndNil(_object);
            FHandler = (TElCustomSSHSubsystemHandler) _object[0];
        }
        super.Destroy();
    }

    public static TElSSHSubsystemThread create(Class<? extends TElThread> clazz, boolean initialySuspended) {
        final class CreateWithSuspended extends FpcBaseProcVarType {
            public CreateWithSuspended() {}

            public CreateWithSuspended(Object __self, String __methodName, Class<?>[] __argTypes) {
                super(__self, __methodName, __argTypes);
            }

            public CreateWithSuspended(TMethod m) {
                super(m);
            }

            public final TElSSHSubsystemThread invoke(boolean initialySuspended) {
                return (TElSSHSubsystemThread) this.invokeObjectFunc(new Object[] {initialySuspended});
            }
        }

        return (new CreateWithSuspended(clazz, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class, boolean.class})).invoke(initialySuspended);
    }

    public static TElSSHSubsystemThread create__fpcvirtualclassmethod__(Class<? extends TElThread> clazz, boolean initialySuspended) {
        return new TElSSHSubsystemThread(initialySuspended);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    public TSSHChannelType getChannelType() {
        TSSHChannelType result = TSSHChannelType.ctShell;
        result = FChannelType;
        return result;
    }

    public TElCustomSSHSubsystemHandler getHandler() {
        return FHandler;
    }

    public TNotifyEvent getOnTerminateSubsystem() {
        // Returns a deep copy, so changing the result does not alter the stored event;
        // setOnTerminateSubsystem likewise copies the value in.
        TNotifyEvent result = new TNotifyEvent();
        FOnTerminateSubsystem.fpcDeepCopy( result);
        return result;
    }

    public void setChannelType(TSSHChannelType value) {
        FChannelType = value;
    }

    public void setOnTerminateSubsystem(TNotifyEvent value) {
        value.fpcDeepCopy( FOnTerminateSubsystem);
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
