/*
 * Runs a TCP accept loop for an owning server. It binds and listens using the owner's host, port,
 * port range and IPv6 setting, then polls for connections until terminated. Each accepted socket
 * goes to the owner, which may reject it; a rejected socket is closed and freed here. The owner is
 * told when listening starts and stops, about exceptions that the default handler does not
 * rethrow, and finally when the thread ends, after the listening socket has been freed.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElTCPListeningThread extends TElCustomTCPServerThread {
    static {
        fpc_init_typed_consts_helper();
    }

    public final int getBoundPort() {
        // The result is 0 before internalExecute creates the socket and after it frees it.
        return (FSocket == null) ? 0 : FSocket.getBoundPort();
    }

    public final String getBoundAddress() {
        return (FSocket == null) ? SBStrUtils.EmptyString : FSocket.getBoundAddress();
    }

    /**
     * FSocket must already exist. A non-zero result from either bind or listen raises
     * EElTCPServerError with code 96274.
     */
    protected final void initSocket() {
        FSocket.getListenBinding().setLocalIntfAddress(FOwner.getHost());
        FSocket.getListenBinding().setPort(FOwner.getPort());
        FSocket.getListenBinding().setPortRangeFrom(FOwner.getPortRangeFrom());
        FSocket.getListenBinding().setPortRangeTo(FOwner.getPortRangeTo());
        FSocket.setUseIPv6(FOwner.getUseIPv6());
        if (FSocket.bind() != 0)
            throw new EElTCPServerError(96274, "Failed to bind server socket");
        if (FSocket.listen() != 0)
            throw new EElTCPServerError(96274, "Failed to bind server socket");
    }

    @Override
    protected void internalExecute() {
        TElSocket cl = null;
        TSBObject cls = new TSBObject();
        TSBBoolean rejected = new TSBBoolean();
        // The socket is created on this thread, so the bound port and address read as empty until
        // this point.
        FSocket = new TElSocket();
        try {
            try {
                initSocket();
                try {
                    FOwner.handleListeningStarted(FSocket.getBoundAddress(), FSocket.getBoundPort());
                    while (!getTerminated()) {
                        // accept is called with 50 and hands back a client through cls.value. Null
                        // means none arrived, and the loop rechecks getTerminated.
                        FSocket.accept(50, cls);
                        cl = (TElSocket) cls.value;
                        if (cl != null) {
                            // rejected is reset to false before each callback, so an earlier
                            // rejection does not carry over.
                            TSBBoolean.assign(false).fpcDeepCopy(rejected);
                            FOwner.handleNewConnection(cl, rejected);
                            try {
                                // Accepted sockets stay with the owner, which received them in
                                // handleNewConnection. Only rejected ones are closed and freed
                                // here.
                                if (TSBBoolean.assign(rejected)) {
                                    cl.close(true);
                                    Object[] os = {cl};
                                    SBUtils.freeAndNil(os);
                                    cl = (TElSocket) os[0];
                                }
                            } catch (Exception E) {
                                // When defaultExceptionHandler returns true the exception is
                                // rethrown and ends the loop. Otherwise the owner receives it and
                                // polling goes on.
                                if (SBBaseClasses.defaultExceptionHandler(E, (""))) {
                                    throw E;
                                } else {
                                    FOwner.handleException(E);
                                }
                            }
                        }
                        // A 1 ms sleep between polls keeps the loop from spinning.
                        SBThreading.sleep(1);
                    }
                } finally {
                    // Runs even when the loop throws. The bound address and port are read after
                    // the close.
                    FSocket.close(true);
                    FOwner.handleListeningStopped(FSocket.getBoundAddress(), FSocket.getBoundPort());
                }
            } catch (Exception E) {
                if (SBBaseClasses.defaultExceptionHandler(E, (""))) {
                    throw E;
                } else {
                    FOwner.handleException(E);
                }
            }
        } finally {
            // The listening socket is freed even if initSocket threw, and
            // handleListeningThreadTerminate is always the last call.
            Object[] os = {FSocket};
            SBUtils.freeAndNil(os);
            FSocket = (TElSocket) os[0];
            FOwner.handleListeningThreadTerminate();
        }
    }

    public TElTCPListeningThread() {
        super();
    }

    public TElTCPListeningThread(boolean CreateSuspended) {
        super(CreateSuspended);
    }

    /**
     * The create__fpcvirtualclassmethod__ method is looked up by name on cls, with parameter types
     * Class and boolean, and then invoked through CreateProcVarType.
     */
    public static TElTCPListeningThread create(Class<? extends TElThread> cls, boolean CreateSuspended) {
        CreateProcVarType lv = new CreateProcVarType();
        new CreateProcVarType(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(lv);
        return lv.invoke(CreateSuspended);
    }

    public static TElTCPListeningThread create__fpcvirtualclassmethod__(Class<? extends TElThread> cls, boolean CreateSuspended) {
        TElTCPListeningThread result;
        result = new TElTCPListeningThread(CreateSuspended);
        return result;
    }

    public static void fpc_init_typed_consts_helper() {

    }

    /**
     * Wraps the reflective call so that invoke returns its result cast to TElTCPListeningThread.
     */
    private static final class CreateProcVarType extends FpcBaseProcVarType {
        public CreateProcVarType() {
            super();
        }

        public CreateProcVarType(Object aObjInstance, String aObjMethodName, Class<?>[] aPropValParamTypes) {
            super(aObjInstance, aObjMethodName, aPropValParamTypes);
        }

        public CreateProcVarType(TMethod aDelegateData) {
            super(aDelegateData);
        }

        public final TElTCPListeningThread invoke(boolean CreateSuspended) {
            return (TElTCPListeningThread) invokeObjectFunc(new Object[]{CreateSuspended});
        }
    }
}
