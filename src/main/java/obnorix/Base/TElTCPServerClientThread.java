/*
 * Runs one server-side connection on its own thread. internalExecute calls open, then polls the
 * socket: it calls dataAvailable when data can be read, and it enforces a handshake timeout and a
 * session timeout, both measured from FLastActivityTime. doSrvReceive and doSrvSend do the socket
 * I/O and refresh FLastActivityTime. doSrvOpen ends the handshake phase, and doSrvClose fires the
 * owner's close handler. Subclasses supply open, dataAvailable, active, close and setup. Loop
 * errors are logged and passed to FOwner.handleException, and the socket is freed on exit only
 * when FDisposeSocket is set.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public abstract class TElTCPServerClientThread extends TElCustomTCPServerThread
{
    /**
     * When true, the finally block of internalExecute frees FSocket and stores back the emptied
     * slot. The no-argument constructor sets it to false.
     */
    protected boolean FDisposeSocket;
    /**
     * Handshake limit in the tick units of SBDateUtils.getTickCount. Zero disables the check, and
     * the value is compared as unsigned, so a negative int such as -1 acts as 4294967295.
     */
    protected int FHandshakeTimeout;
    /**
     * Tick count, truncated to int, of the thread start or of the last successful receive or send.
     * Both timeouts measure from this value, so the session timeout is an idle limit.
     */
    protected int FLastActivityTime;
    protected long FConnectionId;

    /**
     * Set only by doSrvOpen. Once it is true, the handshake timeout no longer applies.
     */
    protected boolean FHandshakeCompleted;
    /**
     * Idle limit in ticks. Zero disables it, and it is compared unsigned, like FHandshakeTimeout.
     */
    protected int FSessionTimeout;
    /**
     * Extra sleep added to each loop pass after the fixed one-tick sleep. It is 0 by default,
     * which adds no delay.
     */
    protected int FSleepLen;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    protected abstract void setup()
        throws ClassNotFoundException, EConvertError;

    public TElTCPServerClientThread()

    {
        super();
        FDisposeSocket = false;
        FSleepLen = 0;
        FHandshakeCompleted = false;
    }

    /**
     * Waits up to 50 units in the socket's own readiness check. With no socket it reports false,
     * so dataAvailable is not called.
     */
    protected boolean canReceive()
    {
        return FSocket == null ? false : FSocket.canReceive(50);
    }

    @Override
    protected void cleanup()
    {
        super.cleanup();
    }

    protected abstract void open();

    protected abstract void dataAvailable();

    @Override
    protected void internalExecute()
    {
        // The clock starts before open, so time spent in open counts toward the handshake timeout.
        FLastActivityTime = (int) SBDateUtils.getTickCount();
        try
        {
            open();
            // With no socket, the loop keeps polling until the thread is terminated, a timeout
            // fires or an exception breaks it. With a socket, the loop also stops once the socket
            // leaves state 4.
            while (!(getTerminated()) &&
                (FSocket == null || FSocket.getState() == 4))
            {
                try
                {
                    if (canReceive())
                    {
                        dataAvailable();
                    }
                    SBThreading.sleep(1);
                    if (FHandshakeTimeout != 0 ||
                        FSessionTimeout != 0)
                    {
                        int tc = (int) SBDateUtils.getTickCount();
                        // Example: if FHandshakeTimeout is 3000 and the elapsed value is 3001,
                        // compareUnsigned returns a negative number and the connection is closed.
                        // At exactly 3000 it keeps running.
                        int currTout = SBDateUtils.tickDiff(FLastActivityTime, tc);
                        /* timeouts are compared as unsigned values */
                        if (!(FHandshakeCompleted) && FHandshakeTimeout != 0 &&
                            Integer.compareUnsigned(FHandshakeTimeout, currTout) < 0)
                        {
                            // The subclass close runs first with force, then the socket is
                            // force-closed if there is one. Both paths leave the loop.
                            close(true);
                            /* if we're in the "handshake" phase, close the connection */
                            if (FSocket == null)
                            {
                                break;
                            }
                            else
                            {
                                FSocket.close(true);
                            }
                            break;
                        }
                        if (FSessionTimeout != 0 &&
                            Integer.compareUnsigned(FSessionTimeout, currTout) < 0)
                        {
                            close(true);
                            /* if the session ends because of timeout, close the connection */
                            if (FSocket == null)
                            {
                                break;
                            }
                            else
                            {
                                FSocket.close(true);
                            }
                            break;
                        }
                    }
                    // With FSleepLen at 0 this adds no delay beyond the one-tick sleep above.
                    SBThreading.sleep(FSleepLen);
                }
                catch (java.lang.Exception e)
                {
                    /* if some error occurs, pass it to FOwner's handleException handler */
                    if (SBDumper.Dumper != null && (long)
                        SBDumper.Dumper.
                            getLevel().fpcOrdinal() !=
                        (long)(0))
                    {
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "",
                            "TCPServer",
                            "SBTCPServer", "TElTCPServerClientThread",
                            "InternalExecute", e);
                    }
                    // Any exception ends the polling loop once it has been reported, so a single
                    // failure finishes this connection.
                    FOwner.handleException(e);
                    break;
                }
            }
            // Shutdown after the loop. The force flag passed to the subclass close depends on
            // whether the socket is still in state 4.
            try
            {
                if (FSocket != null)
                {
                    if (!(active()))
                    {
                        /* if there is a socket, but no connection... */
                        if (FSocket.getState() == 4)
                        {
                            // Inside this branch the state was just read as 4, so the argument is
                            // false unless the state changes between the two reads. The socket is
                            // then closed non-forced.
                            close(FSocket.getState() != 4);
                            FSocket.close(false);
                        }
                    }
                    else
                    {
                        // An active connection is closed with force only if its socket has already
                        // left state 4.
                        close(FSocket.getState() != 4);
                    }
                }
                else
                {
                    // Without a socket, the close is forced only when the subclass reports it is
                    // not active.
                    close(!(active()));
                }
            }
            catch (java.lang.Exception e)
            {
                /* if some error occurs, pass it to FOwner's handleException handler */
                if (SBDumper.Dumper != null && (long)
                    SBDumper.Dumper.
                        getLevel().fpcOrdinal() !=
                    (long)(0))
                {
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "",
                        "TCPServer",
                        "SBTCPServer", "TElTCPServerClientThread",
                        "InternalExecute", e);
                }
                FOwner.handleException(e);
            }
        }

        finally
        {

            // This runs even if open or the shutdown code throws. The socket is released only when
            // this thread was told to dispose of it.
            if (FDisposeSocket)
            {
                {

                    // freeAndNil works on a one-element wrapper, and the slot is read back so
                    // whatever it leaves there replaces FSocket.
                    java.lang.Object[] tempWrapFree = {FSocket};

                    SBUtils.freeAndNil(tempWrapFree);
                    FSocket = (obnorix.Base.TElSocket) tempWrapFree[0];
                }
            }
        }
    }

    /**
     * Marks the handshake complete, which stops the handshake timeout check in internalExecute.
     * The owner handler is invoked only when its method code is assigned.
     */
    protected void doSrvOpen(TObject sender)
    {
        FHandshakeCompleted = true;
        /* call the owner's OnOpenConnection handler */
        if (FOwner.getOnOpenConnection().method.code != null)
        {
            FOwner.getOnOpenConnection().invoke(this);
        }
    }

    protected void doSrvClose(TObject sender, TSBCloseReason reason)
    {
        // Closes the socket non-forced if it is still in state 4, before the owner is told why the
        // connection closed.
        if (FSocket != null && FSocket.getState() == 4)
        {
            FSocket.close(false);
        }
        /* call the owner's OnCloseConnection handler */
        if (FOwner.getOnCloseConnection().method.code != null)
        {
            FOwner.getOnCloseConnection().invoke(this, reason);
        }
    }

    /**
     * The readiness check waits 0, so it does not block. max is in/out, and on return holds the
     * count received. A nonzero result or zero bytes force-closes the socket, and only a
     * successful receive refreshes the activity time.
     */
    protected void doSrvReceive(TObject sender, byte[] buffer, int offset, TSBInteger max)
    {
        if (FSocket.canReceive(0))
        {
            /* on a receive error or when nothing was received, close the socket */
            if (FSocket.receive(buffer, offset,
                max) != 0 || TSBInteger.equal(max, 0))
            {
                FSocket.close(true);
                return;
            }
            FLastActivityTime = (int) SBDateUtils.getTickCount();
        }
    }

    /**
     * Sends the whole buffer in chunks while the socket stays in state 4. Example: for 1000 bytes,
     * if the first send reports 600, pointer becomes 600 and length 400, and the next pass sends
     * the rest. A null buffer sends nothing.
     */
    protected void doSrvSend(TObject sender, byte[] buffer)
    {
        int length = 0;
        int sent = 0;
        int pointer = 0;
        int res = 0;
        if (buffer != null)
        {
            length = buffer.length;
        }
        if (FSocket != null)
        {
            {
                while (length > 0 && FSocket.getState() == 4)
                {
                    if (!(FSocket.canSend(50)))
                    {
                        // When the socket is not writable, this waits a tick and retries with no
                        // limit, as long as the state stays 4.
                        SBThreading.sleep(1);
                        continue;
                    }
                    int[] sentRef = {sent};
                    res = FSocket.send(buffer, pointer, length, sentRef);
                    sent = sentRef[0];
                    // An error only closes the socket when nothing was sent. A partial send with
                    // an error still advances the position.
                    if (res != 0 && sent == 0)
                    {
                        FSocket.close(true);
                        return;
                    }
                    pointer += sent;
                    length -= sent;
                    FLastActivityTime = (int) SBDateUtils.getTickCount();
                }
            }
        }

    }

    public TElTCPServerClientThread(boolean createSuspended)

    {
        super(createSuspended);
    }

    public abstract boolean active();

    public abstract void close(boolean force);

    /**
     * Builds a method reference bound to the static create__fpcvirtualclassmethod__ of class c,
     * copies it into a typed wrapper and invokes it with createSuspended. This class's own version
     * returns null.
     */
    public static TElTCPServerClientThread create(Class<? extends TElThread> c, boolean createSuspended)
    {
        /* dispatch to the create__fpcvirtualclassmethod__ of the given class */
        VirtualCreateMethod createMethod = new VirtualCreateMethod();
        FpcBaseProcVarType classMethod = new VirtualCreateMethod(c, "create__fpcvirtualclassmethod__",
            new Class[]{Class.class, boolean.class});
        classMethod.fpcDeepCopy(createMethod);
        return createMethod.invoke(createSuspended);
    }

    public static TElTCPServerClientThread create__fpcvirtualclassmethod__(Class<? extends TElThread> c,
        boolean createSuspended)
    {
        return null;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public long getConnectionId()
    {
        return FConnectionId;
    }

    public int getHandshakeTimeout()
    {
        return FHandshakeTimeout;
    }

    public int getSessionTimeout()
    {
        return FSessionTimeout;
    }

    public int getSleepLen()
    {
        return FSleepLen;
    }

    public void setConnectionId(long Value)
    {
        FConnectionId = Value;
    }

    public void setHandshakeTimeout(int Value)
    {
        FHandshakeTimeout = Value;
    }

    public void setSessionTimeout(int Value)
    {
        FSessionTimeout = Value;
    }

    public void setSleepLen(int Value)
    {
        FSleepLen = Value;
    }

    /**
     * Typed wrapper that passes the argument to invokeObjectFunc and casts the result to this
     * thread type.
     */
    private static final class VirtualCreateMethod extends FpcBaseProcVarType
    {
        public VirtualCreateMethod()
        {
        }

        public VirtualCreateMethod(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public VirtualCreateMethod(TMethod method)
        {
            super(method);
        }

        public final TElTCPServerClientThread invoke(boolean createSuspended)
        {
            return (TElTCPServerClientThread) invokeObjectFunc(new Object[]{createSuspended});
        }
    }


}
