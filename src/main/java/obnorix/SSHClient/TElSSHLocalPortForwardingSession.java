/*
 * Runs client-side local port forwarding: each opened tunnel gets a TElSSHLocalTunnelState, an SSH
 * tunnel for that state, and a listening thread, and openTunnel waits until the thread reports it
 * is listening or fails. Each accepted socket becomes a TElSSHForwardedConnection thread, set up
 * from the tunnel state and opened through the SSH tunnel under FCS, except under dynamic
 * forwarding. Owner events run through doSynchronize while FGuiCS is held, with arguments and
 * results passed through the shared FLast* fields. Disconnection first asks every connection to
 * terminate, then closes and frees every tunnel state.
 */
package obnorix.SSHClient;

import obnorix.Base.TElThread;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.Base.TThreadMethod;
import obnorix.SSHCommon.TElLocalPortForwardSSHTunnel;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TTunnelErrorEvent;
import obnorix.SSHCommon.TTunnelEvent;

public class TElSSHLocalPortForwardingSession extends TElSSHForwardingSession
{
    // This local port forwarding session object has own list of port forwarding
    // tunnel objects with ports they have to listen on, incoming
    // hosts and ports. The session object is able to accept connections to
    // listening port, opens an incoming tunnel for each of them, and launches the
    // tunnel.

    protected final void startListeningThread(TElSSHLocalTunnelState State) 
    {
      // Polls every 10 ms until the thread sets FListeningStarted or FError or FNonFatalError is
      // raised; the timeout comes from the owner's socket timeout, and 0 or less waits without
      // limit. With a timeout of 5000, the thread is stopped and the exception thrown once more
      // than 5000 ticks have passed.
      TElSSHLPFListeningThread thread = new TElSSHLPFListeningThread(this, State.FForwardedHost, State.FForwardedPort, State.FForwardedUseIPv6);
      thread.setOnAccept(new TSBSSHLPFAcceptEvent(this, "onServerThreadAccept", new Class[] {TObject.class, TElSocket.class}));
      thread.setOnListeningStarted(new TNotifyEvent(this, "onServerThreadListeningStarted", new Class[] {TObject.class}));
      thread.FState = State;
      // State.FThread is what stopListeningThread waits on, and onServerThreadTerminate sets it
      // back to null.
      thread.setFreeOnTerminate(true);
      State.FThread = thread;
      int timeout = FOwner.getSocketTimeout();
      int startTime = (int) SBDateUtils.getTickCount();
      thread.resume();
      // Clearing the code before the wait means openTunnel reports only an error raised during
      // this start.
      FLastNonFatalError = 0;
      while(!FError && !FNonFatalError && !thread.FListeningStarted)
      {
        SBThreading.sleep(10);
        if ((timeout > 0) && ((int) SBDateUtils.getTickCount() - startTime > timeout))
        {
          stopListeningThread(State);
          throw new EElSSHForwardingError("Listen timeout");
        }
      }

      // The flag is cleared so that later waits are not ended at once, and the exception is caught
      // by openTunnel.
      if (FNonFatalError)
      {
        FNonFatalError = false;
        throw new EElSSHForwardingError("Listen error");
      }
      // FLastFwdTunnel is the value doTunnelOpenSync reads; holding FGuiCS keeps other
      // notifications from overwriting it before the synchronized call runs.
      if ((FOwner != null) && (FOwner.FOnTunnelOpen.method.code != null)) 
      {
        FGuiCS.acquire();
        try {
          FLastFwdTunnel = State.FFwdTunnel;
          doSynchronize(new TThreadMethod(this, "doTunnelOpenSync", new Class[] {}));
        }
        finally {
          FGuiCS.release();
        }
      }

    }

    protected final void stopListeningThread(TElSSHLocalTunnelState State) 
    {
      // Blocks, polling every 100 ms, until onServerThreadTerminate clears FThread, so the wait
      // does not end if that handler never runs.
      if (State.FThread != null)
      {
        State.FThread.terminate();
        while(State.FThread != null)
        {
          SBThreading.sleep(100);
        }
      }
    }

    @Override
    protected void socketDisconnected() 
    {
    }

    @Override
    protected void initialize() 
    {
    }

    @Override
    protected void finalizeSession() 
    {
    }

    final void onServerThreadTerminate(TObject Sender) 
    {
      TElSSHLocalTunnelState tunnelState;
      // Sender must be a TElSSHLPFListeningThread whose FState was set by startListeningThread.
      tunnelState = (TElSSHLocalTunnelState) ((TElSSHLPFListeningThread)Sender).FState;

      try {
        // Only a state that openTunnel marked active reports a close, and clearing FActive first
        // stops a second report for the same state.
        if (tunnelState.FActive)
        {
          tunnelState.FActive = false;
          if ((FOwner != null) && (FOwner.FOnTunnelClose.method.code != null)) 
          {
            FGuiCS.acquire();
            try {
              FLastFwdTunnel = tunnelState.FFwdTunnel;
              doSynchronize(new TThreadMethod(this, "doTunnelCloseSync", new Class[] {}));
            }
            finally {
              FGuiCS.release();
            }
          }
          if (tunnelState.FFwdTunnel != null)
          {
            tunnelState.FFwdTunnel.doTunnelClosed();
          }
        }
      }
      finally {
        // Done in finally so that stopListeningThread stops waiting even if a close handler
        // throws.
        tunnelState.FThread = null;
      }
    }

    final void onServerThreadAccept(TObject Sender, TElSocket Socket) 
    {
      TElSSHForwardedConnection fwdConnection;
      
      fwdConnection = new TElSSHForwardedConnection(this);
      fwdConnection.setFreeOnTerminate( true );
      // Keep-alive starts from the owner's period, and a nonzero tunnel period replaces it: with
      // owner 30 and tunnel 0 it stays 30, with tunnel 10 it becomes 10.
      fwdConnection.setAutoAdjustPriority( FOwner.FAutoAdjustPriority );
      fwdConnection.setKeepAlivePeriod( FOwner.getKeepAlivePeriod() );
      fwdConnection.setSocket( Socket );

      // The IPv6 choice applied to the accepted socket comes from the owner, not from the
      // listening thread.
      Socket.setUseIPv6( FOwner.getUseIPv6() );

      TElSSHLPFListeningThread th = ((TElSSHLPFListeningThread)Sender);
      TElSSHLocalTunnelState tunnelState;
      tunnelState = (TElSSHLocalTunnelState) th.FState;
      fwdConnection.FTunnel = tunnelState.FFwdTunnel;
      if ((fwdConnection.FTunnel != null) && fwdConnection.FTunnel.getKeepAlivePeriod() != 0)
        fwdConnection.setKeepAlivePeriod( fwdConnection.FTunnel.getKeepAlivePeriod() );

      if (tunnelState.FFwdTunnel != null)
      {
        fwdConnection.setMaxCacheSize( tunnelState.FFwdTunnel.getMaxCacheSize() );
        fwdConnection.setSocketReadBufSize( tunnelState.FFwdTunnel.getSocketReadBufSize() );
        fwdConnection.setSocketWriteBufSize( tunnelState.FFwdTunnel.getSocketWriteBufSize() );
      }

      TElLocalPortForwardSSHTunnel tunnel = tunnelState.FTunnel;
      // Host, port and IPv6 values come from the tunnel state, while the actual bound port and
      // IPv6 use come from the thread that accepted the socket.
      fwdConnection.FForwardedHost = tunnelState.FForwardedHost;
      fwdConnection.FForwardedPort = tunnelState.FForwardedPort;
      fwdConnection.FDestHost = tunnelState.FDestHost;
      fwdConnection.FDestPort = tunnelState.FDestPort;
      fwdConnection.FBoundPort = th.FBoundPort;
      fwdConnection.FForwardedUsingIPv6 = th.FUsingIPv6;
      fwdConnection.FUseDynamicForwarding = tunnelState.FFwdTunnel.FUseDynamicForwarding;
      TSBBoolean.assign(tunnelState.FFwdTunnel.FResolveDynamicForwardingAddresses).fpcDeepCopy( fwdConnection.FResolveDynamicForwardingAddresses);
      fwdConnection.FDynForwardingTunnel = tunnel;

      // Registering the connection before it resumes lets sessionDisconnected find it and
      // terminate it.
      addConnectionToList(fwdConnection);

      fwdConnection.resume();

      // Under dynamic forwarding no channel is opened here, and the connection keeps the tunnel in
      // FDynForwardingTunnel; otherwise the open runs under FCS, the lock internalCloseTunnel
      // holds while it walks the tunnel's connections.
      if (!fwdConnection.FUseDynamicForwarding) {
      FCS.acquire();
      try {
        // When the owner reports the real client location, the accepted socket's address and port
        // are passed to the server.
        if (!((TElSSHLocalPortForwarding)FOwner).getReportRealClientLocationToServer() )
          tunnel.open( fwdConnection );
        else
          tunnel.open( fwdConnection, Socket.getAddress(),Socket.getPort() );
        
      }
      finally {
        FCS.release();
      }
      }
    }

    final void onServerThreadListeningStarted(TObject Sender) 
    {
      TElSSHLPFListeningThread th = ((TElSSHLPFListeningThread)Sender);
      TElSSHTunnelState tunnelState;

      tunnelState = (TElSSHLocalTunnelState) th.FState;
      // Passes the port the thread actually bound and its IPv6 use to the forwarding tunnel.
      if ((tunnelState != null) && (tunnelState.FFwdTunnel != null))
      {
        tunnelState.FFwdTunnel.doTunnelOpened(th.FBoundPort);
        tunnelState.FFwdTunnel.FUsingIPv6 = th.FUsingIPv6;
      }
    }

    final void onTunnelOpen(TObject Sender, TElSSHTunnelConnection Connection) throws ClassNotFoundException 
    {
      ((TElSSHForwardedConnection)Connection.getData()).setConnection( Connection );

      if (FOwner != null && FOwner.FIntercept != null)
        FOwner.FIntercept.channelOpen((TElSSHForwardedConnection)Connection.getData());
    }

    final void onTunnelClose(TObject Sender, TElSSHTunnelConnection Connection) 
    {
      TElSSHForwardedConnection fwdConnection;

      fwdConnection = (TElSSHForwardedConnection) Connection.getData();
      if (fwdConnection != null)
      {
        // Clearing Data before connClosed means a repeated close finds null and does not close the
        // same forwarded connection twice.
        Connection.setData( null );
        fwdConnection.connClosed();
      }
    }

    final void onTunnelError(TObject Sender, int Error, TObject Data) 
    {
      TElSSHForwardedConnection fwdConnection;
      fwdConnection = (TElSSHForwardedConnection) Data;
      // Data is the forwarded connection; a null value is ignored, otherwise the error is reported
      // before the connection is closed.
      if (fwdConnection != null)
      {
        onConnectionError( fwdConnection, Error );
        fwdConnection.connClosed();
      }
    }

    @Override
    protected void beforeConnecting() 
    {
      super.beforeConnecting();
    }

    @Override
    protected void sessionConnected() 
    {
      // Only tunnels with AutoOpen are opened on connect, and the others wait for an explicit
      // open.
      for (int i = 0, ubound = FOwner.getTunnelCount() - 1; i <= ubound; i++)
        if (FOwner.getTunnels(i).getAutoOpen())
          openTunnel(FOwner.getTunnels(i));
    }

    @Override
    protected void sessionDisconnected() 
    {
      // Connections are told to terminate, flushing cached data if FFlushCachedData is set, and
      // FConnListCS is released before FStatesCS is taken.
      FConnListCS.acquire();
      try {
        for (int i = 0, ubound = FConnections.getCount()-1; i <= ubound; i++)
          ((TElSSHForwardedConnection)FConnections.getItem(i)).startTermination(FFlushCachedData);
      }
      finally {
        FConnListCS.release();
      }

      FStatesCS.acquire();
      try {
        for (int i = 0, ubound = FStates.getCount()-1; i <= ubound; i++)
        {
          TElSSHTunnelState state = (TElSSHTunnelState)FStates.getItem(i);
          // Each state's listener and connections are closed before the state is freed, and the
          // list is then emptied.
          internalCloseTunnel(state);
          SBUtils.freeAndNil(new Object [] {state});
        }

        FStates.clear();
      }
      finally {
        FStatesCS.release();
      }
    }

    @Override
    protected void openTunnel(TElSSHForwardingTunnel Tunnel) 
    {
      TElSSHLocalTunnelState tunnelState;
      tunnelState = new TElSSHLocalTunnelState(Tunnel);
      // The SSH tunnel's open, close and error callbacks go to this session, and import_ copies
      // its port and destination.
      tunnelState.FTunnel.setTunnelList(FTunnelList);
      tunnelState.FTunnel.setOnOpen(new TTunnelEvent(this, "onTunnelOpen", new Class[] {TObject.class, TElSSHTunnelConnection.class}));
      tunnelState.FTunnel.setOnClose(new TTunnelEvent(this, "onTunnelClose", new Class[] {TObject.class, TElSSHTunnelConnection.class}));
      tunnelState.FTunnel.setOnError(new TTunnelErrorEvent(this, "onTunnelError", new Class[] {TObject.class, int.class, TObject.class}));
      tunnelState.import_(Tunnel);
      FStatesCS.acquire();
      try {
        // The state is listed before listening starts, so sessionDisconnected can close it even if
        // the start fails.
        FStates.add_2(tunnelState);
      }
      finally {
        FStatesCS.release();
      }
      try {
        startListeningThread(tunnelState);
        // FActive is set only after listening succeeds, so a failed start never raises a close
        // event.
        tunnelState.FActive = true;
      }
      catch (Exception e) {
        // An exception is rethrown when defaultExceptionHandler returns true; otherwise it is
        // reported as a non-fatal error with the code from FLastNonFatalError, and both flags are
        // reset.
        if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
        onClientNonFatalError(this, FLastNonFatalError);
        FNonFatalError = false;
        FLastNonFatalError = 0;
      }
    }

    @Override
    protected void internalCloseTunnel(TElSSHTunnelState State) 
    {
      TElSSHLocalTunnelState state;
      state = (TElSSHLocalTunnelState)State;

      // The listener is stopped first, and then each connection on the SSH tunnel is closed with
      // close(false) under FCS.
      if (state.FThread != null)
        stopListeningThread(state);

      FCS.acquire();
      try {
        for (int i = 0, ubound = state.FTunnel.getConnectionCount()-1; i <= ubound; i++)
          state.FTunnel.getConnectionsIntPrp(i).close(false);
      }
      finally {
        FCS.release();
      }
    }

    protected final void doConnectionSocksAuthMethodChoose(TElSSHForwardedConnection Connection, int [] ClientAuthMethods, int [] AuthMethod, TSBBoolean Accept) 
    {
      // A null method array is copied as an empty one; when no handler is set, AuthMethod and
      // Accept are left unchanged.
      int [] clientAuthMethodsCopy = new int[(ClientAuthMethods != null) ? ClientAuthMethods.length : 0];
      system.fpc_copy_shallow_array(ClientAuthMethods, clientAuthMethodsCopy, -1, -1);

      if (((TElSSHLocalPortForwarding)FOwner).FOnConnectionSocksAuthMethodChoose.method.code != null) {

        FGuiCS.acquire();
        try {
          FLastConn = Connection;
          FLastAuthMethods = new int[clientAuthMethodsCopy.length];
          int i = -1;
          int ubound = (FLastAuthMethods != null ? FLastAuthMethods.length : 0) - 1;
          // The do-while runs only when ubound >= 0, so an empty array copies nothing; with length
          // 2, ubound is 1 and indices 0 and 1 are copied.
          if (ubound >= 0)
          {
            do  
            {
              i++;
              FLastAuthMethods[i] = clientAuthMethodsCopy[i];
            }
            while (!(i == ubound));
          }
          FLastAuthMethod = AuthMethod[0];
          Accept.fpcDeepCopy( FLastBool );

          doSynchronize(new TThreadMethod(this, "doConnectionSocksAuthMethodChooseSync", new Class[] {}));

          // The handler's choice and its Accept value are written back into the caller's
          // one-element array and flag.
          AuthMethod[0] = FLastAuthMethod;
          FLastBool .fpcDeepCopy( Accept );
        }
        finally {
          FGuiCS.release();
        }
      }
    }

    protected final void doConnectionSocksAuthPassword(TElSSHForwardedConnection Connection, String UserName, String Password, TSBBoolean Accept) 
    {
      if (((TElSSHLocalPortForwarding)FOwner).FOnConnectionSocksAuthPassword.method.code != null) {

        FGuiCS.acquire();
        try {
          FLastConn = Connection;
          FLastStr1 = UserName;
          TSBString Password1 = new TSBString();
          // The password reaches the handler as a TSBString copy in FLastStr2, and only Accept is
          // read back.
          TSBString.assign(Password).fpcDeepCopy( Password1);
          Password1 .fpcDeepCopy( FLastStr2);
          Accept.fpcDeepCopy( FLastBool );

          doSynchronize(new TThreadMethod(this, "doConnectionSocksAuthPasswordSync", new Class[] {}));

          FLastBool .fpcDeepCopy( Accept );
        }
        finally {
          FGuiCS.release();
        }
      }
    }

    protected final void doConnectionSocksConnect(TElSSHForwardedConnection Connection, String ServerHost, int ServerPort, TSBBoolean Accept) 
    {
      if (((TElSSHLocalPortForwarding)FOwner).FOnConnectionSocksConnect.method.code != null) {

        FGuiCS.acquire();
        try {
          FLastConn = Connection;
          // Host and port go through FLastStr1 and FLastInt, and only Accept is returned.
          FLastStr1 = ServerHost;
          FLastInt = ServerPort;
          Accept.fpcDeepCopy( FLastBool );

          doSynchronize(new TThreadMethod(this, "doConnectionSocksConnectSync", new Class[] {}));

          FLastBool .fpcDeepCopy( Accept );
        }
        finally {
          FGuiCS.release();
        }
      }
    }

    protected final void doConnectionSocksAuthMethodChooseSync() 
    {
      {
          // Runs through doSynchronize; the method is wrapped in a one-element array so the
          // handler can change it before it is copied back to FLastAuthMethod.
          int [] authMethod = new int[] {FLastAuthMethod};
          ((TElSSHLocalPortForwarding)FOwner).FOnConnectionSocksAuthMethodChoose.invoke(FOwner, FLastConn, FLastAuthMethods,
              authMethod,FLastBool );
          FLastAuthMethod = authMethod[0];
      }
    }

    protected final void doConnectionSocksAuthPasswordSync() 
    {
      {
          ((TElSSHLocalPortForwarding)FOwner).FOnConnectionSocksAuthPassword.invoke(FOwner,
          FLastConn, FLastStr1, TSBString.assign(FLastStr2),FLastBool);
      }
    }

    protected final void doConnectionSocksConnectSync() 
    {
      {
          ((TElSSHLocalPortForwarding)FOwner).FOnConnectionSocksConnect.invoke(FOwner, FLastConn, FLastStr1, FLastInt,
              FLastBool);
      }
    }

    /**
     * Hand-off fields for the SOCKS method-choice event, written while FGuiCS is held.
     */
    int FLastAuthMethod;
    int[] FLastAuthMethods;

    private static final class CreateSessionProcVarType extends FpcBaseProcVarType
    {
        public CreateSessionProcVarType()
        {
        }

        public CreateSessionProcVarType(Object instance, String methodName, Class[] parameterTypes)
        {
            super(instance, methodName, parameterTypes);
        }

        public CreateSessionProcVarType(TMethod method)
        {
            super(method);
        }

        /**
         * Invokes the bound class method with ReadOnly and casts its result to this session type.
         */
        public final TElSSHLocalPortForwardingSession invoke(boolean ReadOnly)
        {
            return (TElSSHLocalPortForwardingSession) invokeObjectFunc(new Object[] {ReadOnly});
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }


    public static void fpc_init_typed_consts_helper() 
    {
    }
    
    public static TElSSHLocalPortForwardingSession create(Class<? extends TElThread> objectType__, boolean ReadOnly)
    {
        CreateSessionProcVarType method = new CreateSessionProcVarType();
        // Binds create__fpcvirtualclassmethod__ on objectType__, so a subclass defining that
        // method controls which session is built.
        new CreateSessionProcVarType(objectType__, "create__fpcvirtualclassmethod__", new Class [] {Class.class, boolean.class
        }).fpcDeepCopy(method);
        return method.invoke(ReadOnly);
    }

    public static TElSSHLocalPortForwardingSession create__fpcvirtualclassmethod__(Class<? extends TElThread> objectType__, boolean ReadOnly) 
    {
    // Base implementation: a new session built with the given ReadOnly flag.
    return new TElSSHLocalPortForwardingSession(ReadOnly);
    }

    public TElSSHLocalPortForwardingSession(TElSSHCustomForwarding AOwner) 
    {
    super(AOwner);
    }

    public TElSSHLocalPortForwardingSession(boolean ReadOnly) 
    {
    super(ReadOnly);
    }

    public TElSSHLocalPortForwardingSession() 
    {
    }

}
