/*
 * Runs remote port forwarding over an SSH session. When the session connects, each configured
 * tunnel flagged auto-open gets a TElSSHRemoteTunnelState whose remote-forward tunnel is wired to
 * this session's handlers, added to FStates, and opened. When the server opens a channel,
 * onTunnelOpen builds a forwarded connection that dials the tunnel's destination and starts its
 * thread; close and error callbacks hand that connection back for shutdown. User open and close
 * events go through doSynchronize under FGuiCS, with FLastFwdTunnel as the handoff. FStatesCS
 * guards FStates, FConnListCS guards FConnections, and FCS wraps opening and closing tunnels.
 */
package obnorix.SSHClient;

import obnorix.Base.TElThread;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TThreadMethod;
import obnorix.SSHCommon.TElRemotePortForwardSSHTunnel;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TTunnelErrorEvent;
import obnorix.SSHCommon.TTunnelEvent;

public class TElSSHRemotePortForwardingSession extends TElSSHForwardingSession {
    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    protected void sessionConnected() {
        int i;
        int last;

        last = FOwner.getTunnelCount() - 1;
        for (i = 0; i <= last; i++) {
            if (FOwner.getTunnels(i).getAutoOpen()) {
                openTunnel(FOwner.getTunnels(i));
            }
        }
    }

    @Override
    protected void sessionDisconnected() {
        TElSSHForwardedConnection conn;
        TElSSHTunnelState state;
        int i;
        int last;

        FConnListCS.acquire();
        try
        {
            {
                last = FConnections.getCount() - 1;
                for (i = 0; i <= last; i++) {
                    conn = ((TElSSHForwardedConnection) (FConnections.getItem(i)));
                    // FFlushCachedData is passed through unchanged to every connection.
                    conn.startTermination(FFlushCachedData);
                }
            }
        } finally
        {
            FConnListCS.release();
        }

        FStatesCS.acquire();
        try
        {
            {
                last = FStates.getCount() - 1;
                for (i = 0; i <= last; i++) {
                    state = ((TElSSHTunnelState) (FStates.getItem(i)));
                    // The state is closed before it is freed because internalCloseTunnel still
                    // reads its FTunnel and FFwdTunnel.
                    internalCloseTunnel(state);
                    // freeAndNil takes a one-element array so it can write null back, and the
                    // local variable is then refreshed from that slot.
                    Object[] stateRef = {state};
                    SBUtils.freeAndNil(stateRef);
                    state = ((TElSSHTunnelState) stateRef[0]);
                }
            }
            // Clearing after the loop removes references to the freed states, so
            // findStateByTunnel, which takes the same lock, cannot return them.
            FStates.clear();
        } finally
        {
            FStatesCS.release();
        }
    }

    @Override
    protected void socketDisconnected() {

    }

    /**
     * Called when the remote tunnel reports a new incoming channel. The owner's keep-alive is the
     * default, and a nonzero per-tunnel value overrides it: owner 30 with tunnel 0 stays 30, while
     * owner 30 with tunnel 10 becomes 10.
     */
    final void onTunnelOpen(TObject sender, TElSSHTunnelConnection connection) throws ClassNotFoundException {
        TElSSHForwardedConnection conn;
        TElSSHTunnelState cur;
        conn = new TElSSHForwardedConnection(this);
        conn.setKeepAlivePeriod(FOwner.getKeepAlivePeriod());
        // The sender must already have a state in FStates, which openTunnel registers before
        // opening; cur is dereferenced without a null check.
        cur = findStateByTunnel((TElRemotePortForwardSSHTunnel) (sender));
        conn.FTunnel = cur.FFwdTunnel;
        if (conn.FTunnel != null) {
            conn.setMaxCacheSize(conn.FTunnel.getMaxCacheSize());
            conn.setSocketReadBufSize(conn.FTunnel.getSocketReadBufSize());
            conn.setSocketWriteBufSize(conn.FTunnel.getSocketWriteBufSize());
            if (conn.FTunnel.getKeepAlivePeriod() != 0) {
                conn.setKeepAlivePeriod(conn.FTunnel.getKeepAlivePeriod());
            }
        }
        conn.setFreeOnTerminate(true);
        conn.setAutoAdjustPriority(FOwner.getAutoAdjustPriority());
        // The connection dials ToHost and ToPort, the local destination. FForwardedHost and
        // FForwardedPort record the server-side listen address, and FBoundPort records the port
        // the server reported.
        conn.setEstablishSocketConnection(true);
        conn.setHost(((TElRemotePortForwardSSHTunnel) (sender)).getToHost());
        conn.setPort(((TElRemotePortForwardSSHTunnel) (sender)).getToPort());
        conn.FBoundPort = ((TElRemotePortForwardSSHTunnel) (sender)).getBoundPort();
        conn.FForwardedHost = ((TElRemotePortForwardSSHTunnel) (sender)).getHost();
        conn.FForwardedPort = ((TElRemotePortForwardSSHTunnel) (sender)).getPort();
        conn.FDestHost = ((TElRemotePortForwardSSHTunnel) (sender)).getToHost();
        conn.FDestPort = ((TElRemotePortForwardSSHTunnel) (sender)).getToPort();
        conn.setUseOwnerProxySettings(((TElSSHRemotePortForwarding) (FOwner)).getUseProxySettingsForForwardedConnections());

        // The two-way link and list registration happen before resume, so onTunnelClose can find
        // the connection through getData and sessionDisconnected can terminate it. The intercept
        // also sees the channel before the thread starts.
        conn.setConnection(connection);
        connection.setData(conn);
        addConnectionToList(conn);
        if ((FOwner != null) && (FOwner.FIntercept != null)) {
            FOwner.FIntercept.channelOpen(conn);
        }
        conn.resume();
    }

    /**
     * The link is cleared before connClosed, so a second close for the same channel finds null and
     * does nothing.
     */
    final void onTunnelClose(TObject sender, TElSSHTunnelConnection connection) {
        TElSSHForwardedConnection conn;
        conn = ((TElSSHForwardedConnection) (connection.getData()));
        if (conn != null) {
            connection.setData(null);
            conn.connClosed();
        }
    }

    final void onTunnelError(TObject sender, int errorCode, TObject data) {
        TElSSHForwardedConnection conn;
        // Whatever object arrives as data is cast to a forwarded connection; a null data object is
        // ignored.
        conn = (TElSSHForwardedConnection) data;
        if (conn != null) {
            conn.connClosed();
        }
    }

    /**
     * Marks the state active and passes the bound port to the forwarding tunnel. The user event
     * fires only when a handler is assigned. FGuiCS is held across doSynchronize so another event
     * cannot overwrite FLastFwdTunnel before doTunnelOpenSync reads it.
     */
    final void onTunnelSetupSucceeded(TObject sender) {
        TElSSHTunnelState state;
        state = findStateByTunnel(((TElRemotePortForwardSSHTunnel) (sender)));
        if (state != null) {
            state.FActive = true;
            if (state.FFwdTunnel != null) {
                state.FFwdTunnel.doTunnelOpened(((TElRemotePortForwardSSHTunnel) (sender)).getBoundPort());
            }
            if ((FOwner != null) && (FOwner.FOnTunnelOpen.method.code != null)) {
                FGuiCS.acquire();
                try
                {
                    FLastFwdTunnel = state.FFwdTunnel;
                    doSynchronize(new TThreadMethod(this, "doTunnelOpenSync", new Class[0]));
                } finally
                {
                    FGuiCS.release();
                }
            }
        }
    }

    /**
     * Clearing FActive keeps internalCloseTunnel from calling close on a tunnel the server never
     * accepted. The failure is reported as non-fatal code 502, and then FNonFatalError is reset to
     * false.
     */
    final void onTunnelSetupFailed(TObject sender) {
        TElSSHTunnelState state;
        state = findStateByTunnel(((TElRemotePortForwardSSHTunnel) (sender)));
        if (state != null) {
            state.FActive = false;
            onClientNonFatalError(this, 502);
            FNonFatalError = false;
        }
    }

    /**
     * Does a linear search by reference identity under FStatesCS and returns the first match, or
     * null. The finally still releases the lock when returning from inside the loop. The cast
     * assumes every entry is a TElSSHRemoteTunnelState, which openTunnel ensures.
     */
    final TElSSHTunnelState findStateByTunnel(TElRemotePortForwardSSHTunnel tunnel) {
        int i;
        int last;

        FStatesCS.acquire();
        try
        {
            {
                last = FStates.getCount() - 1;
                for (i = 0; i <= last; i++) {
                    if (((TElSSHRemoteTunnelState) (FStates.getItem(i))).FTunnel == tunnel) {
                        return ((TElSSHRemoteTunnelState) (FStates.getItem(i)));
                    }
                }
            }
        } finally
        {
            FStatesCS.release();
        }
        return null;
    }

    @Override
    protected void openTunnel(TElSSHForwardingTunnel tunnel) {
        TElSSHRemoteTunnelState state;
        state = new TElSSHRemoteTunnelState(tunnel);
        state.FTunnel.setTunnelList(FTunnelList);
        // Handlers are bound by method name and parameter types as strings, so renaming or
        // changing the signature of an onTunnel* method fails only at runtime.
        state.FTunnel.setOnOpen(new TTunnelEvent(this, "onTunnelOpen", new Class[]{TObject.class, TElSSHTunnelConnection.class}));
        state.FTunnel.setOnClose(new TTunnelEvent(this, "onTunnelClose", new Class[]{TObject.class, TElSSHTunnelConnection.class}));
        state.FTunnel.setOnError(new TTunnelErrorEvent(this, "onTunnelError", new Class[]{TObject.class, int.class, TObject.class}));
        state.FTunnel.setOnSetupSucceeded(new TNotifyEvent(this, "onTunnelSetupSucceeded", new Class[]{TObject.class}));
        state.FTunnel.setOnSetupFailed(new TNotifyEvent(this, "onTunnelSetupFailed", new Class[]{TObject.class}));
        state.import_(tunnel);

        FStatesCS.acquire();
        try
        {
            FStates.add_2(state);
        } finally
        {
            FStatesCS.release();
        }

        FCS.acquire();
        try
        {
            state.FTunnel.open(null);
        } finally
        {
            FCS.release();
        }
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void finalizeSession() {

    }

    @Override
    protected void beforeConnecting() {

    }

    @Override
    protected void internalCloseTunnel(TElSSHTunnelState state) {
        int i;
        int last;
        TElSSHRemoteTunnelState _state;

        _state = (TElSSHRemoteTunnelState) (state);
        FCS.acquire();
        try
        {
            if ((_state.FActive) && (FOwner != null) && (FOwner.getActive())) {
                _state.FTunnel.close();
            }
            last = _state.FTunnel.getConnectionCount() - 1;
            for (i = 0; i <= last; i++) {
                _state.FTunnel.getConnectionsIntPrp(i).close(false);
            }
        } finally
        {
            FCS.release();
        }
        if ((FOwner != null) && (FOwner.FOnTunnelClose.method.code != null)) {
            FGuiCS.acquire();
            try
            {
                // FLastFwdTunnel is the handoff to doTunnelCloseSync, and it is set under FGuiCS
                // for the same reason as in onTunnelSetupSucceeded.
                FLastFwdTunnel = state.FFwdTunnel;
                doSynchronize(new TThreadMethod(this, "doTunnelCloseSync", new Class[0]));
            } finally
            {
                FGuiCS.release();
            }
        }
        if (state.FFwdTunnel != null) {
            state.FFwdTunnel.doTunnelClosed();
        }
    }

    public TElSSHRemotePortForwardingSession() {}

    public TElSSHRemotePortForwardingSession(TElSSHCustomForwarding forwarding) {
        super(forwarding);
    }

    public TElSSHRemotePortForwardingSession(boolean createSuspended) {
        super(createSuspended);
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElSSHRemotePortForwardingSession create(Class<? extends TElThread> sessionClass,
            boolean createSuspended) {
        // The proc-var is built against sessionClass and deep-copied into createMethod before the
        // call. Its result is cast to this class, so the target must return this type or a
        // subclass.
        __fpc_virtualclassmethod_pv_t974 createMethod = new __fpc_virtualclassmethod_pv_t974();
        new __fpc_virtualclassmethod_pv_t974(sessionClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, boolean.class}).fpcDeepCopy(createMethod);
        return createMethod.invoke(createSuspended);
    }

    /**
     * Always builds an instance of exactly this class, with createSuspended passed to the thread
     * constructor.
     */
    public static TElSSHRemotePortForwardingSession create__fpcvirtualclassmethod__(Class<? extends TElThread> sessionClass,
            boolean createSuspended) {
        return new TElSSHRemotePortForwardingSession(createSuspended);
    }

    public static void fpc_init_typed_consts_helper() {}

    /**
     * Proc-var type for the static factory; invoke boxes the flag and casts the returned object.
     */
    private static final class __fpc_virtualclassmethod_pv_t974 extends FpcBaseProcVarType {
        public __fpc_virtualclassmethod_pv_t974() {}

        public __fpc_virtualclassmethod_pv_t974(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public __fpc_virtualclassmethod_pv_t974(TMethod method) {
            super(method);
        }

        public final TElSSHRemotePortForwardingSession invoke(boolean createSuspended) {
            return (TElSSHRemotePortForwardingSession) invokeObjectFunc(new Object[]{createSuspended});
        }
    }

}
