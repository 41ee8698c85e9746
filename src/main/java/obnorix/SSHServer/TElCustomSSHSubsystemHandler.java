/*
 * Runs a server-side subsystem over one SSH tunnel connection. The constructor hooks the
 * connection's data, close, error and EOF events to this object. Incoming bytes are either passed
 * straight to read or queued in a spool under a shared read/write lock; subclass code drains the
 * spool with receiveData or waits for it with waitForInputData. Each call made on the connection
 * is wrapped in the unsafe-operation start and end events. Close, error and disconnect all clear
 * the connected flag and raise the disconnect event, and close and error also unhook the
 * connection.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ManualResetEvent;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSSHChannelCloseEvent;
import obnorix.SSHCommon.TSSHCloseType;
import obnorix.SSHCommon.TSSHDataEvent;
import obnorix.SSHCommon.TSSHEOFEvent;
import obnorix.SSHCommon.TSSHErrorEvent;

public  class TElCustomSSHSubsystemHandler  extends TObject {
    /**
     * Starts true from the two-argument constructor, even when it is given no connection; close,
     * error and disconnect clear it, and sendData, sendExtendedData and disconnect do nothing
     * while it is false.
     */
    boolean FConnected;
    protected boolean FReturnExitCode;
    protected int FExitCode;
    protected boolean FFlushCachedData;
    /**
     * Count of valid bytes at the start of FInputSpool; the array's length is its capacity and may
     * be larger.
     */
    int FInputSpoolLen;
    byte[] FInputSpool;
    /**
     * Asked by terminated through doTerminateRequest; the handler may set its boolean argument to
     * request a stop.
     */
    TSBSSHSubsystemHandlerTerminateRequest FOnTerminateRequest = new TSBSSHSubsystemHandlerTerminateRequest();
    TNotifyEvent FOnDisconnect = new TNotifyEvent();
    TNotifyEvent FOnUnsafeOperationStart = new TNotifyEvent();
    TNotifyEvent FOnUnsafeOperationEnd = new TNotifyEvent();
    TSSHEOFEvent FOnEOF = new TSSHEOFEvent();
    /**
     * Set by terminate and cleared by run; once true, terminated returns true without asking
     * FOnTerminateRequest.
     */
    boolean FTerminated;
    TElSSHTunnelConnection FConnection;
    TElSharedResource FSharedResource;
    /**
     * Signaled for every chunk spooled by connData and reset by waitForInputData when a wait
     * succeeds.
     */
    ManualResetEvent FActivityFlag;
    
    public TElCustomSSHSubsystemHandler() {
        super();
    }
    
    protected void execute() {
    }
    
    /**
     * Data callback from the connection; a null chunk counts as zero bytes. A handler type with
     * ordinal 1 gets the chunk passed to read with no copying or locking. Any other type appends
     * it to the spool under the write lock.
     */
    final void connData(TObject sender, byte[] data) {
        int fLen = 0;
        if (data != null) {
            fLen = data.length;
        } 
        if (this.handlerType().fpcOrdinal() != 1) {
            FSharedResource.waitToWrite();
            try {
                int inputLen = FInputSpoolLen;
                int inputSpoolCapacity = 0;
                if (FInputSpool != null) inputSpoolCapacity = FInputSpool.length;
                // Grows only when the chunk does not fit. Example: 100 bytes held, capacity 100,
                // 50 arriving gives a new length of 100 + 50 + 20480 = 20630.
                if (inputLen + fLen > inputSpoolCapacity) {
                    // grow the spool with extra slack to avoid frequent reallocations
                    FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(FInputSpool, new byte[ (inputLen + fLen) + 20480], false, true);
                } ;
                FInputSpoolLen = inputLen + fLen;
                // Appends after the bytes already held, which start at offset 0.
                SBBufferUtils.sbMove(data, 0, FInputSpool, inputLen, fLen);
                // Wakes a thread blocked in waitForInputData.
                FActivityFlag.set();
                // Assumes the sender is a server tunnel connection. With external window
                // management, the local window shrinks by each spooled chunk, and
                // optionallySendWindowAdjust later refills it.
                if (((TElSSHServerTunnelConnection) sender).getExternalDataWindowMgmt()) {
                    ((TElSSHServerTunnelConnection) sender).setLocalWindowSize(((TElSSHServerTunnelConnection) sender).getLocalWindowSize() - fLen);
                } 
            } finally {
                FSharedResource.done();
            }
        } else {
            this.read(data, fLen);
        } 
    }
    
    /**
     * Same steps as connError: mark disconnected, detach from the connection so it stops calling
     * back, then raise OnDisconnect.
     */
    final void connClose(TObject sender, TSSHCloseType type) {
        FConnected = false;
        unbindConnection();
        doDisconnect();
    }
    
    final void connError(TObject sender, int code) {
        FConnected = false;
        unbindConnection();
        doDisconnect();
    }
    
    /**
     * killIt is set to true before the EOF handler runs, so it stays true unless the handler
     * clears it.
     */
    final void connEOF(TObject sender, TSBBoolean killIt) {
        TSBBoolean.assign(true).fpcDeepCopy(killIt);
        Object localVar0 = FOnEOF;
        if ( ( (FpcBaseProcVarType) localVar0).method.code != null ) {
            TSSHEOFEvent localVar1 = FOnEOF;
            localVar1.invoke(sender, killIt);
        } 
    }
    
    protected final void doDisconnect() {
        Object localVar0 = FOnDisconnect;
        if ( ( (FpcBaseProcVarType) localVar0).method.code != null ) {
            TNotifyEvent localVar1 = FOnDisconnect;
            localVar1.invoke(this);
        } 
    }
    
    protected void initialize() {
    }
    
    /**
     * Only a handler type with ordinal 0 runs execute here. The two-argument constructor calls
     * this itself unless delayStart is true.
     */
    public final void run() {
        FTerminated = false;
        if (this.handlerType().fpcOrdinal() == 0) {
            this.execute();
        } 
    }
    
    @Override
    public void Destroy() {
        // Unhooks the connection first, so no data callback reaches the spool or the lock while
        // they are being freed.
        nFinalize();
        Object[] localVar0 = new Object[] {FActivityFlag };
        SBUtils.freeAndNil(localVar0);
        FActivityFlag = (ManualResetEvent) localVar0[0];
        Object[] localVar1 = new Object[] {FSharedResource };
        SBUtils.freeAndNil(localVar1);
        FSharedResource = (TElSharedResource) localVar1[0];
        byte[][] localVar2 = new byte[1][];
        system.fpc_initialize_array_dynarr(localVar2, 0);
        localVar2[0]=FInputSpool;
        SBUtils.releaseArray(localVar2);
        FInputSpool=localVar2[0];
        super.Destroy();
    }
    
    protected void read(byte[] data, int len) {
    }
    
    /**
     * Short-circuits: FTerminated set by terminate wins, and the terminate-request handler is
     * asked only when it is false.
     */
    protected boolean terminated() {
        return (FTerminated || doTerminateRequest());
    }
    
    public final void terminate() {
        FTerminated = true;
    }
    
    protected final boolean doTerminateRequest() {
        boolean result = false;
        // Defaults to false, so with no handler assigned this returns false.
        TSBBoolean shouldTerminate = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(shouldTerminate);
        Object localVar0 = FOnTerminateRequest;
        if ( ( (FpcBaseProcVarType) localVar0).method.code != null ) {
            TSBSSHSubsystemHandlerTerminateRequest localVar1 = FOnTerminateRequest;
            localVar1.invoke(this, shouldTerminate);
        } 
        result = TSBBoolean.assign(shouldTerminate);
        return result;
    }
    
    /**
     * Refills the peer's send window when external window management is on. The check runs under
     * the read lock, and the network send happens after the lock is released.
     */
    protected final void optionallySendWindowAdjust() {
        int sz = 0;
        if ((FConnection != null) && FConnection.getExternalDataWindowMgmt() && getConnected()) {
            TElSSHServerTunnelConnection svrConn = (TElSSHServerTunnelConnection) FConnection;
            FSharedResource.waitToRead();
            try {
                // Grants more window only if the local window has fallen below the minimum and the
                // spool holds less than one default window. Example: min 1000, local 500, default
                // 8000, spool 200 gives local 8500 and sends an adjust of 8000.
                if ((svrConn.getMinWindowSize() > svrConn.getLocalWindowSize()) && (svrConn.getDefaultWindowSize() > FInputSpoolLen)) {
                    svrConn.setLocalWindowSize(svrConn.getLocalWindowSize() + svrConn.getDefaultWindowSize());
                    sz = svrConn.getDefaultWindowSize();
                } else {
                    sz = 0;
                } 
            } finally {
                FSharedResource.done();
            } 
            if (sz > 0) {
                doUnsafeOperationStart();
                try {
                    svrConn.sendWindowAdjust(sz);
                } finally {
                    doUnsafeOperationEnd();
                } 
            } 
        } 
    }
    
    /**
     * Copies up to length spooled bytes into buffer[0] at index and returns the count, 0 if the
     * spool is empty. buffer[0] must have room for index + length bytes.
     */
    protected final int receiveData(byte[][] buffer, int index, int length) {
        int result = 0;
        FSharedResource.waitToWrite();
        try {
            result = (int) SBUtils.min((long) FInputSpoolLen, (long) length);
            int inputLen = FInputSpoolLen;
            SBBufferUtils.sbMove(FInputSpool, 0, buffer[0], index, result);
            // Shifts the unread tail to the front. Example: 10 held and length 4 copies 4, moves
            // bytes 4..9 to 0..5, and leaves a count of 6.
            SBBufferUtils.sbMove(FInputSpool, result, FInputSpool, 0, inputLen - result);
            FInputSpoolLen = inputLen - result;
        } finally {
            FSharedResource.done();
        }
        // Runs after the write lock is released, because it takes the read lock itself. Draining
        // the spool may now let the window be refilled.
        optionallySendWindowAdjust();
        return result;
    }
    
    protected final int receiveLength() {
        int result = 0;
        FSharedResource.waitToRead();
        try {
            result = FInputSpoolLen;
        } finally {
            FSharedResource.done();
        }
        return result;
    }
    
    /**
     * A null buffer is sent with length 0.
     */
    protected final void sendData(byte[] buffer) {
        sendData(buffer, 0, (buffer != null ) ? buffer.length : 0);
    }
    
    /**
     * Skipped silently when disconnected or when the connection has been unbound.
     */
    protected final void sendData(byte[] buffer, int index, int length) {
        if (getConnected()) {
            doUnsafeOperationStart();
            try {
                if (FConnection != null) {
                    FConnection.sendData(buffer, index, length);
                } 
            } finally {
                doUnsafeOperationEnd();
            }
        } 
    }
    
    protected final void sendExtendedData(byte[] buffer) {
        sendExtendedData(buffer, 0, (buffer != null ) ? buffer.length : 0);
    }
    
    /**
     * Same guards and event bracketing as sendData, but sends on the extended data stream.
     */
    protected final void sendExtendedData(byte[] buffer, int index, int length) {
        if (getConnected()) {
            doUnsafeOperationStart();
            try {
                if (FConnection != null) {
                    FConnection.sendExtendedData(buffer, index, length);
                } 
            } finally {
                doUnsafeOperationEnd();
            }
        } 
    }
    
    /**
     * Returns false once the connection has been unbound; the unsafe-operation events still fire.
     */
    protected final boolean connectionWritable() {
        doUnsafeOperationStart();
        try {
            return (FConnection == null) ? false : FConnection.canSend();
        } finally {
            doUnsafeOperationEnd();
        }
    }
    
    /**
     * Closes with FExitCode only when FReturnExitCode is set, and then passes FFlushCachedData as
     * well. The finally block marks the handler disconnected and raises OnDisconnect even if close
     * throws. The connection is not unhooked here.
     */
    protected final void disconnect() {
        if (getConnected()) {
            doUnsafeOperationStart();
            try {
                if (FConnection != null) {
                    if (!FReturnExitCode) {
                        FConnection.close(false);
                    } else {
                        FConnection.close(FExitCode, FFlushCachedData);
                    } 
                } 
            } finally {
                doUnsafeOperationEnd();
                FConnected = false;
                doDisconnect();
            }
        } 
    }
    
    protected boolean getConnected() {
        return FConnected;
    }
    
    public TSBSSHSubsystemHandlerType handlerType() {
        return TSBSSHSubsystemHandlerType.shtAsynchronous;
    }
    
    /**
     * Returns true at once if data is already spooled. Otherwise it waits up to Milliseconds on
     * the activity flag and resets it after a successful wait. Only the spooling path of connData
     * sets that flag.
     */
    public final boolean waitForInputData(int Milliseconds) {
        boolean result = false;
        if (receiveLength() > 0) {
            return true;
        } else {
            result = FActivityFlag.waitOne(Milliseconds);
            if (result) {
                FActivityFlag.reset();
            }
        }
        return result;
    }
    
    /**
     * Raised before each call on the connection; doUnsafeOperationEnd follows it in a finally
     * block, so the two stay paired even when the call throws.
     */
    final void doUnsafeOperationStart() {
        Object localVar0 = FOnUnsafeOperationStart;
        if ( ( (FpcBaseProcVarType) localVar0).method.code != null ) {
            TNotifyEvent localVar1 = FOnUnsafeOperationStart;
            localVar1.invoke(this);
        } 
    }
    
    final void doUnsafeOperationEnd() {
        Object localVar0 = FOnUnsafeOperationEnd;
        if ( ( (FpcBaseProcVarType) localVar0).method.code != null ) {
            TNotifyEvent localVar1 = FOnUnsafeOperationEnd;
            localVar1.invoke(this);
        } 
    }
    
    /**
     * Binds the four connection callbacks by method name through reflection, where "[B" is the JVM
     * name of byte[]. Then it creates the lock and event, resets the exit-code settings, calls
     * initialize, and calls run unless delayStart is true. So in the default case execute runs
     * inside the constructor, before it returns.
     */
    public TElCustomSSHSubsystemHandler(TElSSHTunnelConnection conn, boolean delayStart) {
        super();
        try {
            FConnection = conn;
            if (conn != null) {
                TSSHDataEvent localVar0 = new TSSHDataEvent(this, "connData", new Class[] {TObject.class, Class.forName("[B")});
                conn.setOnData(localVar0);
                TSSHChannelCloseEvent localVar1 = new TSSHChannelCloseEvent(this, "connClose", new Class[] {TObject.class, TSSHCloseType.class});
                FConnection.setOnClose(localVar1);
                TSSHErrorEvent localVar2 = new TSSHErrorEvent(this, "connError", new Class[] {TObject.class, int.class});
                FConnection.setOnError(localVar2);
                TSSHEOFEvent localVar3 = new TSSHEOFEvent(this, "connEOF", new Class[] {TObject.class, TSBBoolean.class});
                FConnection.setOnEOF(localVar3);
            } 
            FConnected = true;
            FSharedResource = new TElSharedResource();
            FActivityFlag = new ManualResetEvent(false);
            FReturnExitCode = false;
            FExitCode = 0;
            FFlushCachedData = false;
            FInputSpoolLen = 0;
            initialize();
            if (!delayStart) {
                run();
            } 
        } catch (Throwable undeclared$) {
            // Rethrows any Throwable, checked or not, without wrapping it.
            throw rethrow$(undeclared$);
        }
    }
    
    /**
     * Installs empty event objects so the connection stops calling this handler. Clearing
     * FConnection turns later sends into no-ops.
     */
    final void unbindConnection() {
        if (FConnection != null) {
            TSSHDataEvent localVar0=new TSSHDataEvent();
            FConnection.setOnData(localVar0);
            TSSHChannelCloseEvent localVar1=new TSSHChannelCloseEvent();
            FConnection.setOnClose(localVar1);
            TSSHErrorEvent localVar2=new TSSHErrorEvent();
            FConnection.setOnError(localVar2);
            TSSHEOFEvent localVar3=new TSSHEOFEvent();
            FConnection.setOnEOF(localVar3);
            FConnection = null;
        } 
    }
    
    protected void nFinalize() {
        this.unbindConnection();
    }
    
    public TElSSHTunnelConnection getConnection() {
        return FConnection;
    }
    
    public boolean getFlushCachedData() {
        return FFlushCachedData;
    }
    
    public void setFlushCachedData(boolean value) {
        FFlushCachedData = value;
    }
    
    /**
     * Returns a copy, so changing the returned event does not affect the stored handler.
     */
    public TNotifyEvent getOnDisconnect() {
        TNotifyEvent result = new TNotifyEvent();
        FOnDisconnect.fpcDeepCopy(result);
        return result;
    }
    
    /**
     * Copies value into the field; value must not be null.
     */
    public void setOnDisconnect(TNotifyEvent value) {
        value.fpcDeepCopy(FOnDisconnect);
    }
    
    public TSSHEOFEvent getOnEOF() {
        TSSHEOFEvent result = new TSSHEOFEvent();
        FOnEOF.fpcDeepCopy(result);
        return result;
    }
    
    public void setOnEOF(TSSHEOFEvent value) {
        value.fpcDeepCopy(FOnEOF);
    }
    
    public TSBSSHSubsystemHandlerTerminateRequest getOnTerminateRequest() {
        TSBSSHSubsystemHandlerTerminateRequest result = new TSBSSHSubsystemHandlerTerminateRequest();
        FOnTerminateRequest.fpcDeepCopy(result);
        return result;
    }
    
    public void setOnTerminateRequest(TSBSSHSubsystemHandlerTerminateRequest value) {
        value.fpcDeepCopy(FOnTerminateRequest);
    }
    
    public TNotifyEvent getOnUnsafeOperationEnd() {
        TNotifyEvent result = new TNotifyEvent();
        FOnUnsafeOperationEnd.fpcDeepCopy(result);
        return result;
    }
    
    public void setOnUnsafeOperationEnd(TNotifyEvent value) {
        value.fpcDeepCopy(FOnUnsafeOperationEnd);
    }
    
    public TNotifyEvent getOnUnsafeOperationStart() {
        TNotifyEvent result = new TNotifyEvent();
        FOnUnsafeOperationStart.fpcDeepCopy(result);
        return result;
    }
    
    public void setOnUnsafeOperationStart(TNotifyEvent value) {
        value.fpcDeepCopy(FOnUnsafeOperationStart);
    }
    
    /**
     * Looks up the static factory named create__fpcvirtualclassmethod__ on the given class through
     * a proc-var and calls it. The instance is therefore built by the factory resolved on _cls,
     * not by a direct constructor call.
     */
    public static TElCustomSSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> _cls) {
        VirtualCreate _m = new VirtualCreate();
        VirtualCreate localVar0 = new VirtualCreate(_cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        localVar0.fpcDeepCopy(_m);
        TElCustomSSHSubsystemHandler result = null;
        result = _m.invoke();
        return result;
    }
    
    /**
     * Same dispatch as the one-argument create, passing conn and delayStart on to the resolved
     * factory.
     */
    public static TElCustomSSHSubsystemHandler create(Class<? extends TElCustomSSHSubsystemHandler> _cls, TElSSHTunnelConnection conn, boolean delayStart) {
        VirtualCreateWithArgs _m = new VirtualCreateWithArgs();
        VirtualCreateWithArgs localVar2 = new VirtualCreateWithArgs(_cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElSSHTunnelConnection.class, boolean.class});
        localVar2.fpcDeepCopy(_m);
        TElCustomSSHSubsystemHandler result = null;
        result = _m.invoke(conn, delayStart);
        return result;
    }
    
    public static TElCustomSSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> _cls) {
        TElCustomSSHSubsystemHandler result = null;
        result = new TElCustomSSHSubsystemHandler();
        return result;
    }
    
    public static TElCustomSSHSubsystemHandler create__fpcvirtualclassmethod__(Class<? extends TElCustomSSHSubsystemHandler> _cls, TElSSHTunnelConnection conn, boolean delayStart) {
        TElCustomSSHSubsystemHandler result = null;
        result = new TElCustomSSHSubsystemHandler(conn, delayStart);
        return result;
    }
    
    /**
     * The unchecked cast to T lets a checked exception leave a method that declares none; the
     * RuntimeException return type exists only so callers can write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable ex) throws T {
        throw (T) ex;
    }
    
    private final static class VirtualCreate  extends FpcBaseProcVarType {
        public VirtualCreate() {
            super();
        }
        
        public VirtualCreate(Object owner, String methodName, Class[] argsTypes) {
            super(owner, methodName, argsTypes);
        }
        
        public VirtualCreate(TMethod another) {
            super(another);
        }
        
        public final TElCustomSSHSubsystemHandler invoke() {
            return (TElCustomSSHSubsystemHandler) invokeObjectFunc(new Object[] { });
        }
    }
    
    private final static class VirtualCreateWithArgs  extends FpcBaseProcVarType {
        public VirtualCreateWithArgs() {
            super();
        }
        
        public VirtualCreateWithArgs(Object owner, String methodName, Class[] argsTypes) {
            super(owner, methodName, argsTypes);
        }
        
        public VirtualCreateWithArgs(TMethod another) {
            super(another);
        }
        
        /**
         * delayStart is boxed into the argument array for the reflective call.
         */
        public final TElCustomSSHSubsystemHandler invoke(TElSSHTunnelConnection conn, boolean delayStart) {
            return (TElCustomSSHSubsystemHandler) invokeObjectFunc(new Object[] { conn, delayStart });
        }
    }
    
    static {
        // Runs once when the class loads; the helper it calls is empty here.
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
}
