/*
 * Runs a background listener for local port forwarding. It binds and listens on the given address
 * and port, then accepts connections in a loop until terminated and passes accepted sockets to the
 * FOnAccept handler. A bind or listen failure records a non-fatal error on the owning session and
 * ends the thread. Before FOnAccept runs, a connection is offered to the owning forwarding
 * object's interceptor and then to its OnAccept event; either can set a flag that makes the thread
 * close the socket instead. FOnListeningStarted fires once listening succeeds. When the owner is
 * set, it is notified on exit and must be a local-port-forwarding session.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBObject;

public class TElSSHLPFListeningThread extends TElThread
{
    /**
     * Owning session. It receives the error code and the termination notice, and its FOwner
     * supplies the interceptor and the OnAccept event.
     */
    TElSSHForwardingSession FOwner;
    String FAddress;
    int FPort;
    TElSocket FSocket;
    TElSSHTunnelState FState;
    /**
     * Port actually listened on; meaningful once bind and listen have succeeded.
     */
    int FBoundPort;
    boolean FUsingIPv6;
    boolean FUseIPv6;
    /**
     * Set only after bind and listen succeed and FOnListeningStarted has been invoked; stays false
     * after a failure.
     */
    boolean FListeningStarted;
    TSBSSHLPFAcceptEvent FOnAccept = new TSBSSHLPFAcceptEvent(); 
    TNotifyEvent FOnListeningStarted = new TNotifyEvent();    
    
    /**
     * Passing true creates the thread suspended, so handlers can be set before it runs. The
     * listening socket is created here, but its address and port are applied only in execute.
     */
    public TElSSHLPFListeningThread(TElSSHForwardingSession aOwner, String aAddress, int aPort, boolean aUseIPv6)
    {
        super(true);
        
        this.FOwner = aOwner;
        this.FAddress = aAddress;
        this.FPort = aPort;
        this.FUseIPv6 = aUseIPv6;
        
        FSocket = new TElSocket();
        this.FSocket.setSocketType(0);      
    }

    @Override
    public void Destroy()
    {
        // Same freeAndNil pattern as elsewhere: the slot is read back into FSocket, then the base
        // thread is destroyed.
        Object[] holder = new Object[1];
        holder[0] = FSocket;
        obnorix.Base.SBUtils.freeAndNil(holder);
        FSocket = (TElSocket)holder[0];
        
        super.Destroy();
    }

    @Override
    protected void execute()
    {
        try
        {
            TSBBoolean allow = new TSBBoolean();
            TSBObject sock = new TSBObject();
            
            // Binding settings are applied on the thread just before bind, so FAddress, FPort and
            // FUseIPv6 values changed before start still take effect.
            this.FSocket.getListenBinding().setLocalIntfAddress(this.FAddress);
            this.FSocket.getListenBinding().setPort(this.FPort);
            this.FSocket.setUseIPv6(this.FUseIPv6);
            
            try
            {
                if (this.FSocket.bind() != 0)
                {
                    throw new EElSSHForwardingError("Failed to bind server socket");
                }
                
                if (this.FSocket.listen() != 0)
                {
                    throw new EElSSHForwardingError("Failed to bind server socket");
                }
                                            
                // With port 0 the socket chooses the port, so it is read back from the socket. A
                // requested port such as 8080 is recorded directly as 8080.
                if (this.FPort != 0)
                {
                    this.FBoundPort = this.FPort;    
                }
                else
                {
                    this.FBoundPort = this.FSocket.getBoundPort();
                }
                this.FUsingIPv6 = this.FSocket.getUsingIPv6();
            }
            catch (Exception e)
            {
                // The default handler sees the exception first and rethrows it when it returns
                // true. Otherwise the owner, if any, gets a non-fatal error code and flag, and the
                // thread terminates without signalling that listening started.
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw(e);
                if (FOwner != null)
                {                        
                    FOwner.FLastNonFatalError = 24578;
                    FOwner.FNonFatalError = true;
                }
                terminate();
                return;                        
            } 

            if (FOnListeningStarted.method.code != null)
            {
                TNotifyEvent listener = null;
                (listener = FOnListeningStarted).invoke(this);
            }
            this.FListeningStarted = true;
            
            try
            {
                try
                {
                    // accept is called with a 2000 timeout, so the loop regularly returns to check
                    // getTerminated. A null sock.value means nothing was accepted this round.
                    while (!getTerminated())
                    {
                        this.FSocket.accept(2000, sock);
                        if (sock.value != null)
                        {
                            // Accepted sockets are processed only when FOnAccept has a handler.
                            if (FOnAccept.method.code != null)
                            {
                                // allow is reset to false for each connection. In this loop, true
                                // means close the socket rather than hand it on.
                                TSBBoolean.assign(false).fpcDeepCopy(allow);
                                // at first, let proxy intercept and handle connection                
                                if (FOwner != null && FOwner.FOwner != null)
                                {
                                    // The interceptor's answer overwrites allow. The owner's
                                    // OnAccept event runs only when allow is still false after
                                    // that.
                                    if (FOwner.FOwner.FIntercept != null)
                                    {
                                        FOwner.FOwner.FIntercept.accept((TElSocket)sock.value).fpcDeepCopy(allow);
                                    }
                                    
                                    if (TSBBoolean.not(allow))
                                    {
                                        // then expose OnAccept event
                                        if (FOwner.FOwner instanceof TElSSHLocalPortForwarding)
                                        {
                                            if (((TElSSHLocalPortForwarding)FOwner.FOwner).FOnAccept.method.code != null)
                                            {
                                                TSBSSHSocketAcceptEvent acceptHandler = null;
                                                (acceptHandler = ((TElSSHLocalPortForwarding)FOwner.FOwner).FOnAccept).invoke(FOwner.FOwner, 
                                                (TElSocket)sock.value, allow);
                                            }
                                        }
                                    }
                                }
                                
                                if ((1 -  ((((long)SBUtils.getTimeLen()) & 0xFFFFFFFFL))) != 0)
                                    if (!SBSSHForwarding.tickCounter())
                                        TSBBoolean.assign(true).fpcDeepCopy(allow);
                                    
                                // When allow ends up true, the socket is closed here and FOnAccept
                                // is skipped. A close failure goes to the default handler and is
                                // rethrown only if it says so.
                                if (!TSBBoolean.not(allow))
                                {
                                    // callback says we don't need this connection
                                    try
                                    {                           
                                        ((TElSocket)sock.value).close(true);
                                    }
                                    catch (Exception closeError)
                                    {
                                        if (SBBaseClasses.defaultExceptionHandler(closeError, ""))
                                            throw(closeError);
                                    }
                                    continue;
                                }

                                // Otherwise the socket goes to FOnAccept; the thread keeps no
                                // other reference to it.
                                FOnAccept.invoke(this, (TElSocket)sock.value);                                        
                            }       
                        }
                    }
                }
                finally
                {
                    // The listening socket is closed on any exit from the accept loop, including
                    // an exception.
                    FSocket.close(true);
                }
            }
            catch (Exception e)
            {
                // Loop errors are rethrown only if the default handler returns true; otherwise the
                // thread just ends.
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw(e);
            }
        }
        finally
        {
            // Runs on every path out of execute, including the early return after a bind failure.
            // The cast requires the owner to be a TElSSHLocalPortForwardingSession.
            if (this.FOwner != null)
            {
                ((TElSSHLocalPortForwardingSession)this.FOwner).onServerThreadTerminate(this);
            }
        }        
    }    
    
    /**
     * Leaves owner, address and socket null; only the four-argument constructor prepares a socket
     * for execute.
     */
    public TElSSHLPFListeningThread(boolean createSuspended)
    {
        super(createSuspended);
    }

    /**
     * Finds the static create__fpcvirtualclassmethod__ on classRef by reflection and calls it, so
     * the class given as classRef decides which factory runs.
     */
    public static TElSSHLPFListeningThread create(Class<? extends TElThread> classRef, boolean createSuspended)
    {
        VirtualClassMethodProc ptr = new VirtualClassMethodProc();        
        new VirtualClassMethodProc(classRef, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class, boolean.class }).fpcDeepCopy(ptr);
        return ptr.invoke(createSuspended);
    }

    /**
     * Default factory: ignores classRef and returns a plain instance.
     */
    public static TElSSHLPFListeningThread create__fpcvirtualclassmethod__(Class<? extends TElThread> classRef, 
    boolean createSuspended)
    {
        return new TElSSHLPFListeningThread(createSuspended);
    }

    public static void initTypedConsts()
    {
    }

    static
    {
        initTypedConsts();
    }
    
    public TElSSHLPFListeningThread()
    {
    }            

    /* Properties */
    public TSBSSHLPFAcceptEvent getOnAccept()
    {
        // Copies the handler into a new object, so changing the result leaves the thread's handler
        // untouched. The setters likewise copy into the existing fields.
        TSBSSHLPFAcceptEvent value = new TSBSSHLPFAcceptEvent();
        this.FOnAccept.fpcDeepCopy(value);
        return value;
    }
    public TNotifyEvent getOnListeningStarted()
    {
        TNotifyEvent value = new TNotifyEvent();
        this.FOnListeningStarted.fpcDeepCopy(value);
        return value;
    }
    public void setOnAccept(TSBSSHLPFAcceptEvent value)
    {
        value.fpcDeepCopy(this.FOnAccept);
    }
    public void setOnListeningStarted(TNotifyEvent value)
    {
        value.fpcDeepCopy(this.FOnListeningStarted);
    }

    /**
     * Typed wrapper over FpcBaseProcVarType whose invoke casts the reflective call's result to the
     * listening thread type.
     */
    private static final class VirtualClassMethodProc extends FpcBaseProcVarType
    {
        public VirtualClassMethodProc()
        {
        }

        public VirtualClassMethodProc(Object aObj, String aMethName, Class []aMethArgsTypes)
        {
            super(aObj, aMethName, aMethArgsTypes);
        }
        
        public VirtualClassMethodProc(TMethod aMethod)
        {
            super(aMethod);
        }        

        public final TElSSHLPFListeningThread invoke(boolean createSuspended)
        {
            return (TElSSHLPFListeningThread)invokeObjectFunc(new Object [] { createSuspended });
        }
    }    
}
