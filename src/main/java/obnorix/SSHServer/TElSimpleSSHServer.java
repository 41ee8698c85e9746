/*
 * Runs an SSH server: a listening thread accepts sockets and each accepted socket is handed to its
 * own session thread, which is configured from this object's settings. The live session threads
 * sit in a list guarded by a shared read/write resource. handleNewConnection adds to that list
 * under the write lock and handleTerminateConnection removes from it under the write lock.
 * getConnectionInfo, listClients and dropClient scan it under the read lock. setActive(true) makes
 * sure a host key exists and then starts the listening thread; setActive(false) stops and frees
 * that thread and then ends every session. Event handlers are copied in and out by deep copy, so
 * the stored handler objects are never replaced.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSocket;
import obnorix.Base.TElSocketSettings;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.SSHCommon.EElSSHError;
import obnorix.SSHCommon.TElSSHCustomKeyStorage;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TElSSHMemoryKeyStorage;
import obnorix.SSHCommon.TElSSHUsers;
import obnorix.SSHCommon.TSBSSHAuthOrder;
import obnorix.SSHCommon.TSBSSHPublicKeyAddEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyAttrubuteSupportedEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyErrorEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyListAttributesEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyListEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyReceiveEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyRemoveEvent;
import obnorix.SSHCommon.TSBSSHPublicKeySendEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyStatusEvent;
import obnorix.SSHCommon.TSSHAuthenticationFailedEvent;
import obnorix.SSHCommon.TSSHAuthenticationSucceededEvent;
import obnorix.SSHCommon.TSSHCloseConnectionEvent;
import obnorix.SSHCommon.TSSHErrorEvent;
import obnorix.SSHCommon.TSSHKexInitReceivedEvent;
import obnorix.SSHCommon.TSSHOpenConnectionEvent;

/**
 * Holds the server settings, the listening thread and the session list; callers configure it, then
 * toggle setActive.
 */
public class TElSimpleSSHServer extends TSBBaseObject
{

protected boolean FAllowClientForwarding;

protected boolean FAllowServerForwarding;

protected boolean FCloseIfNoActiveTunnels;

/**
 * Set to 9 by the constructor through setCompressionLevel; no range check is applied anywhere in
 * this class.
 */
protected int FCompressionLevel;

protected TElCustomCryptoProviderManager FCryptoProviderManager;

protected int FDataPortRangeFrom;

protected int FDataPortRangeTo;

protected boolean FForceCompression;

protected int FIncomingSpeedLimit;

/**
 * Created only by ensureKeysReady when no caller-supplied key storage holds any key; this server
 * owns it and frees it in Destroy, unlike FKeyStorage and FKexKeyStorage.
 */
protected TElSSHCustomKeyStorage FInternalKeyStorage;

protected TElSSHCustomKeyStorage FKexKeyStorage;

/**
 * Supplied by the caller and only replaceable while the server is inactive; ensureKeysReady
 * inspects its count at each start.
 */
protected TElSSHCustomKeyStorage FKeyStorage;

/**
 * Non-null exactly while the server counts as active, because getActive tests only this reference.
 */
protected TElSimpleSSHServerListeningThread FListeningThread;

protected boolean FObfuscateHandshake;

protected String FObfuscationPassword;

protected int FOutgoingSpeedLimit;

protected String FRemoteCharset;

protected String FSoftwareName;

protected boolean FUseIPv6;

protected boolean FUseUTF8;

/**
 * Each handler field starts as an empty event object; setters deep-copy into it and getters
 * deep-copy out of it, and dispatch methods skip an event whose method.code is null.
 */
protected TSSHAuthPasswordEvent FOnAuthPassword = new TSSHAuthPasswordEvent();

protected TSSHAuthenticationFailedEvent FOnAuthFailed = new TSSHAuthenticationFailedEvent();

protected TSSHAuthenticationSucceededEvent FOnAuthSucceeded = new TSSHAuthenticationSucceededEvent();

protected TSSHServerForwardingRequestEvent FOnServerForwardingRequest = new TSSHServerForwardingRequestEvent();

protected TSSHOpenSubsystemEvent FOnOpenSubsystem = new TSSHOpenSubsystemEvent();

protected TSSHOpenShellEvent FOnOpenShell = new TSSHOpenShellEvent();

protected TSSHOpenCommandEvent FOnOpenCommand = new TSSHOpenCommandEvent();

protected TSSHCloseShellEvent FOnCloseShell = new TSSHCloseShellEvent();

protected TSSHCloseCommandEvent FOnCloseCommand = new TSSHCloseCommandEvent();

protected TSSHAuthKeyboardEvent FOnAuthKeyboard = new TSSHAuthKeyboardEvent();

protected TSSHAuthKeyboardResponseEvent FOnAuthKeyboardResponse = new TSSHAuthKeyboardResponseEvent();

protected TSSHAuthBannerEvent FOnAuthBanner = new TSSHAuthBannerEvent();

protected TSSHAuthHostbasedEvent FOnAuthHostbased = new TSSHAuthHostbasedEvent();

protected TSSHBeforeOpenSubsystemEvent FOnBeforeOpenSubsystem = new TSSHBeforeOpenSubsystemEvent();

protected TSSHBeforeOpenShellEvent FOnBeforeOpenShell = new TSSHBeforeOpenShellEvent();

protected TSSHBeforeOpenCommandEvent FOnBeforeOpenCommand = new TSSHBeforeOpenCommandEvent();

protected TSSHOpenServerForwardingEvent FOnOpenServerForwarding = new TSSHOpenServerForwardingEvent();

protected TSSHOpenClientForwardingEvent FOnOpenClientForwarding = new TSSHOpenClientForwardingEvent();

protected TSSHOpenSessionEvent FOnOpenSession = new TSSHOpenSessionEvent();

protected TSSHAuthPasswordChangeEvent FOnAuthPasswordChange = new TSSHAuthPasswordChangeEvent();

protected TSSHServerForwardingCancelEvent FOnServerForwardingCancel = new TSSHServerForwardingCancelEvent();

protected TSSHFurtherAuthNeededEvent FOnFurtherAuthNeeded = new TSSHFurtherAuthNeededEvent();

protected TSSHSpecialMessageEvent FOnSpecialMessageReceived = new TSSHSpecialMessageEvent();

protected TSSHAuthPublicKeyEvent FOnAuthPublicKey = new TSSHAuthPublicKeyEvent();

protected TSSHAuthAttemptEvent FOnAuthAttempt = new TSSHAuthAttemptEvent();

protected TSSHServerForwardingFailedEvent FOnServerForwardingFailed = new TSSHServerForwardingFailedEvent();

protected TSSHBeforeOpenClientForwardingEvent FOnBeforeOpenClientForwarding = new TSSHBeforeOpenClientForwardingEvent();

protected TSSHBeforeOpenSessionEvent FOnBeforeOpenSession = new TSSHBeforeOpenSessionEvent();

protected TSSHOpenConnectionEvent FOnOpenConnection = new TSSHOpenConnectionEvent();

protected TSSHCloseConnectionEvent FOnCloseConnection = new TSSHCloseConnectionEvent();

protected TSSHErrorEvent FOnError = new TSSHErrorEvent();

protected TSBSSHPublicKeyListEvent FOnPubKeyList = new TSBSSHPublicKeyListEvent();

protected TSBSSHPublicKeyListAttributesEvent FOnPubKeyListAttributes = new TSBSSHPublicKeyListAttributesEvent();

protected TSBSSHPublicKeyAddEvent FOnPubKeyAdd = new TSBSSHPublicKeyAddEvent();

protected TSBSSHPublicKeyReceiveEvent FOnPubKeyReceive = new TSBSSHPublicKeyReceiveEvent();

protected TSBSSHPublicKeyAttrubuteSupportedEvent FOnPubKeyAttributeSupported = new TSBSSHPublicKeyAttrubuteSupportedEvent();

protected TNotifyEvent FOnPubKeyOpen = new TNotifyEvent();

protected TSBSSHPublicKeyStatusEvent FOnPubKeyStatus = new TSBSSHPublicKeyStatusEvent();

protected TSBSSHPublicKeySendEvent FOnPubKeySend = new TSBSSHPublicKeySendEvent();

protected TSBSSHPublicKeyErrorEvent FOnPubKeyError = new TSBSSHPublicKeyErrorEvent();

protected TNotifyEvent FOnPubKeyClose = new TNotifyEvent();

protected TSBSSHPublicKeyRemoveEvent FOnPubKeyRemove = new TSBSSHPublicKeyRemoveEvent();

protected TSSHKexInitReceivedEvent FOnKexInitReceived = new TSSHKexInitReceivedEvent();

protected TSSHEnvironmentVariableReceivedEvent FOnEnvironmentVariableReceived = new TSSHEnvironmentVariableReceivedEvent();

protected TSBSimpleSSHServerBeforeNewConnectionEvent FOnBeforeNewConnection = new TSBSimpleSSHServerBeforeNewConnectionEvent();

protected TSBSimpleSSHServerNewConnectionEvent FOnNewConnection = new TSBSimpleSSHServerNewConnectionEvent();

protected TSSHDisconnectEvent FOnDisconnect = new TSSHDisconnectEvent();

protected TSBTCPServerListeningStartedEvent FOnListeningStarted = new TSBTCPServerListeningStartedEvent();

protected TSBTCPServerListeningStoppedEvent FOnListeningStopped = new TSBTCPServerListeningStoppedEvent();

protected String FHost;

protected int FPort;

protected boolean FAllowShell;

protected boolean FAllowCommand;

/**
 * Copied into every new session thread at accept time, so changing it affects only connections
 * accepted later; defaults to 360000.
 */
protected int FSessionTimeout;

/**
 * Copied into every new session thread at accept time like the session timeout; defaults to 30000.
 */
protected int FHandshakeTimeout;

/**
 * Defaults to 60000; in this class it is only stored and returned.
 */
protected int FSocketTimeout;

/**
 * Holds TElSimpleSSHServerSessionThread references; every read or change goes through
 * FConnectionsAccess, and the threads free themselves, so the list never owns them.
 */
protected ArrayList FConnections;

/**
 * Read/write guard for FConnections; every waitToRead or waitToWrite is paired with done in a
 * finally block so an exception cannot leave it held.
 */
protected TElSharedResource FConnectionsAccess;

protected TSBSSHAuthOrder FSSHAuthOrder;

/**
 * Defaults to 30 and is only stored and returned here.
 */
protected int FAuthenticationTypes;

protected TElSSHUsers FUsers;

protected TElSocketSettings FSocketSettings;

/**
 * Counter for session ids: it starts at 0 and is incremented before each accepted connection is
 * set up, so the first session gets 1 and ids are not reused while this object lives.
 */
protected long FCurrentSessionId;

/**
 * True only while setActive(false) is tearing down; handleListeningThreadTerminate checks it to
 * avoid doing the same cleanup a second time.
 */
protected boolean FTerminating;

static
{
    // The helper it calls has an empty body, so this static block has no effect.
    fpc_init_typed_consts_helper();
}

/**
 * Sets defaults: listen on all addresses at port 22, shell and command allowed, the three
 * timeouts, an empty session list with its guard, a new user list and socket settings.
 */
public TElSimpleSSHServer()
{
    super();
    FHost = "0.0.0.0";
    FPort = 22;
    FAllowShell = true;
    FAllowCommand = true;
    FSessionTimeout = 360000;
    FHandshakeTimeout = 30000;
    FSocketTimeout = 60000;
    FConnections = new ArrayList();
    FConnectionsAccess = new TElSharedResource();
    // Goes through the overridable setter rather than the field, so a subclass override of
    // setCompressionLevel runs during construction, before the subclass's own fields are set.
    setCompressionLevel(9);
    FSSHAuthOrder = TSBSSHAuthOrder.aoDefault;
    FAuthenticationTypes = 30;
    // Also set through the overridable setter, with the same construction-time effect as the
    // compression level above.
    setCloseIfNoActiveTunnels(true);
    FUsers = new TElSSHUsers();
    FSocketSettings = new TElSocketSettings(null);
    FCurrentSessionId = 0;
    FTerminating = false;
    return;
}

/**
 * Stops the server before freeing anything, because the listening and session threads still use
 * the settings, the users and the session list until they are terminated.
 */
@Override
public void Destroy() 
{
    setActive(false);
    // The one-element array lets freeAndNil clear the reference it frees, and reading ref[0] back
    // stores that cleared reference in the field; the same pattern repeats for each owned object.
    Object[] ref = {FSocketSettings};
    SBUtils.freeAndNil(ref);
    FSocketSettings = (TElSocketSettings) ref[0];
    Object[] ref1 = {FUsers};
    SBUtils.freeAndNil(ref1);
    FUsers = (TElSSHUsers) ref1[0];
    Object[] ref2 = {FConnectionsAccess};
    SBUtils.freeAndNil(ref2);
    FConnectionsAccess = (TElSharedResource) ref2[0];
    // The session list is freed after its guard; both are only reached by threads that
    // setActive(false) has already stopped.
    Object[] ref3 = {FConnections};
    SBUtils.freeAndNil(ref3);
    FConnections = (ArrayList) ref3[0];
    Object[] ref4 = {FInternalKeyStorage};
    SBUtils.freeAndNil(ref4);
    FInternalKeyStorage = (TElSSHCustomKeyStorage) ref4[0];
    super.Destroy();
    return;
}

/**
 * Finds the session with the given id by linear scan and has that thread fill info; throws
 * EElSSHError with "Wrong connection ID" when no session matches, and the read lock is released by
 * finally in both cases.
 */
public final  void getConnectionInfo(long sessionId, TElSimpleSSHServerConnectionInfo info) {
    FConnectionsAccess.waitToRead();
    try
    {
        boolean found = false;
        // Stops at the first match; ids come from an increasing counter, so at most one live
        // session has a given id.
        for (int i = 0; i <= FConnections.getCount() - 1; i++)
            if (((TElSimpleSSHServerSessionThread)FConnections.getItem(i)).getSessionId() == sessionId)
            {
                ((TElSimpleSSHServerSessionThread)FConnections.getItem(i)).getConnectionInfo(info);
                found = true;
                break;
            }
        if (!found)
            throw new EElSSHError("Wrong connection ID");
    }
    finally
    {
        FConnectionsAccess.done();
    }
}

public final  void listClients(TElStringList list) {
    FConnectionsAccess.waitToRead();
    try
    {
        for (int i = 0; i <= FConnections.getCount() - 1; i++)
        {
            TElSimpleSSHServerSessionThread c = (TElSimpleSSHServerSessionThread)FConnections.getItem(i);
            String S = "";
            // Reads the thread's FSessionId, FAddress and FPort fields directly instead of calling
            // their getters.
            S = S + SBStrUtils.intToStr(c.FSessionId) + "|" + c.FAddress + "|" + SBStrUtils.intToStr(c.FPort);
            list.add(S);
        }
    }
    finally
    {
        FConnectionsAccess.done();
    }
}

/**
 * Finds the session with the given id and calls terminate on its thread, throwing EElSSHError when
 * no id matches. The thread is not removed from the list here; removal is left to
 * handleTerminateConnection, which is hooked as the session's terminate notification.
 */
public final  void dropClient(long sessionId, boolean gracefully) {
    FConnectionsAccess.waitToRead();
    try
    {
        boolean found = false;
        for (int i = 0; i <= FConnections.getCount() - 1; i++)
            if (((TElSimpleSSHServerSessionThread)FConnections.getItem(i)).getSessionId() == sessionId)
            {
                ((TElSimpleSSHServerSessionThread)FConnections.getItem(i)).terminate();
                found = true;
                break;
            }
        if (!found)
            throw new EElSSHError("Wrong connection ID");
    }
    finally
    {
        FConnectionsAccess.done();
    }
}

/**
 * Factory hook used by handleNewConnection; a subclass can override it to supply its own session
 * thread type, which is then configured in the same way.
 */
protected TElSimpleSSHServerSessionThread createSessionThread() {
    return new TElSimpleSSHServerSessionThread();
}

/**
 * Does nothing when the caller's key storage holds at least one key or the internal storage
 * already exists. Otherwise it builds an in-memory storage holding one newly generated key, so a
 * server started with no keys (or only an empty storage) still has a host key.
 */
protected final  void ensureKeysReady() {
    if ((FKeyStorage != null && FKeyStorage.getCount() != 0) || FInternalKeyStorage != null) {
    }
    else
    {
        // Once created, the internal storage is kept across later stop and start cycles and is
        // only freed in Destroy.
        FInternalKeyStorage = new TElSSHMemoryKeyStorage();
        TElSSHKey key = new TElSSHKey();
        try
        {
            key.generate(1, 1024);
            FInternalKeyStorage.add(key);
        }
        finally
        {
            // The local key is freed whether or not generate or add throws.
            Object[] ref = {key};
            SBUtils.freeAndNil(ref);
        }
    }
}

/**
 * Takes one accepted socket and a mutable cancel flag. The before-connection handler may set
 * cancel, in which case nothing else happens here and no session id is used. Otherwise the socket
 * gets the socket settings and speed limits, a new session thread is configured, listed and
 * announced, and only then started.
 */
protected final  void handleNewConnection(TElSocket Socket, TSBBoolean cancel) {
    doBeforeNewConnection(Socket, cancel);
    if (TSBBoolean.not(cancel))
    {
        // Incremented before the thread is created, so the id handed to this session is the new
        // counter value.
        FCurrentSessionId++;
        // Applied per accepted socket, so edits to the object from getSocketSettings reach only
        // connections accepted afterwards.
        Socket.applySettings(FSocketSettings);
        TElSimpleSSHServerSessionThread t = createSessionThread();
        t.setOwner(this);
        // Owner is set before setupServer so the thread can read this server's settings while
        // preparing.
        t.setupServer();
        t.setSocket(Socket);
        t.setSessionTimeout(getSessionTimeout());
        t.setHandshakeTimeout(getHandshakeTimeout());
        // Binds the callback to handleTerminateConnection by its method name and one TObject
        // parameter; renaming or changing that method's signature breaks the binding when it is
        // used, not at compile time.
        t.setOnSessionTerminate(new TNotifyEvent(this, "handleTerminateConnection", new Class[]{TObject.class}));
        Socket.setIncomingSpeedLimit(FIncomingSpeedLimit);
        Socket.setOutgoingSpeedLimit(FOutgoingSpeedLimit);
        t.setSessionId(FCurrentSessionId);
        // The thread frees itself on termination, so this server only ever holds references to
        // session threads.
        t.setFreeOnTerminate(true);
        // The thread is listed before resume, so the list already holds it when it starts running
        // and handleTerminateConnection can remove it even if it ends at once.
        FConnectionsAccess.waitToWrite();
        try
        {
            FConnections.add_2(t);
        }
        finally
        {
            FConnectionsAccess.done();
        }
        // The new-connection handler sees the fully configured thread before it runs.
        doNewConnection(t);
        t.resume();
    }
}

/**
 * Called with the session thread as sender when a session ends. OnDisconnect fires before removal,
 * so while the handler runs the thread is still in the list and listClients still reports it.
 */
protected final  void handleTerminateConnection(TObject sender) {
    if (FOnDisconnect.method.code != null) FOnDisconnect.invoke(sender);
    FConnectionsAccess.waitToWrite();
    try
    {
        FConnections.remove(sender);
    }
    finally
    {
        FConnectionsAccess.done();
    }
}

/**
 * Forwards to the listening-started handler with this server as the sender, if one is set.
 */
protected final  void handleListeningStarted(String address, int port) {
    if (FOnListeningStarted.method.code != null) FOnListeningStarted.invoke(this, address, port);
}

/**
 * Forwards to the listening-stopped handler with this server as the sender, if one is set.
 */
protected final  void handleListeningStopped(String address, int port) {
    if (FOnListeningStopped.method.code != null) FOnListeningStopped.invoke(this, address, port);
}

/**
 * Handles the listening thread ending without setActive(false): frees it, which makes getActive
 * false, and ends all sessions. During setActive(false), FTerminating is true and this is skipped,
 * because setActive frees the thread and ends the sessions itself after waitFor.
 */
protected final  void handleListeningThreadTerminate() {
    if (!FTerminating)
    {
        Object[] ref = {FListeningThread};
        SBUtils.freeAndNil(ref);
        FListeningThread = (TElSimpleSSHServerListeningThread) ref[0];
        // Passes the session list and its guard together so the list is walked under the same lock
        // as everywhere else.
        SBSimpleSSHServer.terminateThreadList(FConnections, FConnectionsAccess);
    }
}

/**
 * Resets cancel to false by deep-copying into the caller's holder, then lets the handler change
 * it; because the holder object is shared, a handler that sets it true makes handleNewConnection
 * skip the connection. Without a handler, cancel stays false.
 */
protected final  void doBeforeNewConnection(TElSocket Socket, TSBBoolean cancel) {
    // Copies into the existing object instead of reassigning the parameter, since only changes
    // made to that object reach the caller.
    TSBBoolean.assign(false).fpcDeepCopy(cancel);
    if (FOnBeforeNewConnection.method.code != null) FOnBeforeNewConnection.invoke(this, Socket.getRemoteIPAddress(), Socket.getBoundPort(), cancel);
}

protected final  void doNewConnection(TElSimpleSSHServerSessionThread Conn) {
    if (FOnNewConnection.method.code != null) FOnNewConnection.invoke(this, Conn);
}

/**
 * Two independent checks: the first starts only when value is true and no listening thread exists,
 * the second stops only when value is false and one exists. Repeating the current state does
 * nothing, so calling setActive(true) twice creates a single listening thread.
 */
public final  void setActive(boolean value) {
    if (value == false || getActive()) {
    }
    else
    {
        FTerminating = false;
        // Keys are prepared before the listening thread exists, so no connection can be accepted
        // without a host key.
        ensureKeysReady();
        FListeningThread = new TElSimpleSSHServerListeningThread(true);
        // Owner is set before resume so the thread has its server from its first run.
        FListeningThread.setOwner(this);
        FListeningThread.resume();
    }
    if ((value == false) && (getActive())) {
        // Set before terminate so that handleListeningThreadTerminate, if it runs as the thread
        // ends, leaves the thread for this code to free.
        FTerminating = true;
        try
        {
            FListeningThread.terminate();
            // Waits until the thread has finished before freeing it, so the thread is not freed
            // while still running.
            FListeningThread.waitFor();
            Object[] ref = {FListeningThread};
            SBUtils.freeAndNil(ref);
            FListeningThread = (TElSimpleSSHServerListeningThread) ref[0];
            // Sessions are ended only after the listening thread is gone, so no new session can be
            // added to the list while it is being ended.
            SBSimpleSSHServer.terminateThreadList(FConnections, FConnectionsAccess);
        }
        finally
        {
            // Reset in finally so a failure during shutdown does not leave later listening-thread
            // terminations ignored.
            FTerminating = false;
        }
    }
}

/**
 * Refuses with EElSSHError while active, because ensureKeysReady decided at start whether to
 * create internal keys based on the storage present then.
 */
public final  void setKeyStorage(TElSSHCustomKeyStorage value) {
    if (getActive())
        throw new EElSSHError("Cannot change KeyStorage on the active server");
    FKeyStorage = value;
}

/**
 * Same rule as setKeyStorage, with the same error text, for the key-exchange key storage.
 */
public final  void setKexKeyStorage(TElSSHCustomKeyStorage value) {
    if (getActive())
        throw new EElSSHError("Cannot change KeyStorage on the active server");
    FKexKeyStorage = value;
}

public static void fpc_init_typed_consts_helper() {
}

/**
 * Active means a listening thread object exists, not that it is still running;
 * handleListeningThreadTerminate clears it when the thread ends on its own.
 */
public final boolean getActive() {
    return FListeningThread != null;
}

public boolean getAllowClientForwarding() {
    return FAllowClientForwarding;
}

public boolean getAllowCommand() {
    return FAllowCommand;
}

public boolean getAllowServerForwarding() {
    return FAllowServerForwarding;
}

public boolean getAllowShell() {
    return FAllowShell;
}

public int getAuthenticationTypes() {
    return FAuthenticationTypes;
}

public boolean getCloseIfNoActiveTunnels() {
    return FCloseIfNoActiveTunnels;
}

public int getCompressionLevel() {
    return FCompressionLevel;
}

public TElCustomCryptoProviderManager getCryptoProviderManager() {
    return FCryptoProviderManager;
}

public int getDataPortRangeFrom() {
    return FDataPortRangeFrom;
}

public int getDataPortRangeTo() {
    return FDataPortRangeTo;
}

public boolean getForceCompression() {
    return FForceCompression;
}

public int getHandshakeTimeout() {
    return FHandshakeTimeout;
}

public String getHost() {
    return FHost;
}

public int getIncomingSpeedLimit() {
    return FIncomingSpeedLimit;
}

public String getObfuscationPassword() {
    return FObfuscationPassword;
}

public boolean getObfuscateHandshake() {
    return FObfuscateHandshake;
}

/**
 * Returns a new event object copied from the stored one, so changing the returned object does not
 * change the registered handler; every event getter below works this way.
 */
public TSSHAuthAttemptEvent getOnAuthAttempt() {
    TSSHAuthAttemptEvent event = new TSSHAuthAttemptEvent();
    FOnAuthAttempt.fpcDeepCopy(event);
    return event;
}

/**
 * Deep-copies value into the existing field rather than storing value itself, so later edits to
 * value do not reach the server; every event setter below works this way.
 */
public void setOnAuthAttempt(TSSHAuthAttemptEvent value) {
    value.fpcDeepCopy(FOnAuthAttempt);
}

public TSSHAuthBannerEvent getOnAuthBanner() {
    TSSHAuthBannerEvent event = new TSSHAuthBannerEvent();
    FOnAuthBanner.fpcDeepCopy(event);
    return event;
}

public void setOnAuthBanner(TSSHAuthBannerEvent value) {
    value.fpcDeepCopy(FOnAuthBanner);
}

public TSSHAuthenticationFailedEvent getOnAuthFailed() {
    TSSHAuthenticationFailedEvent event = new TSSHAuthenticationFailedEvent();
    FOnAuthFailed.fpcDeepCopy(event);
    return event;
}

public void setOnAuthFailed(TSSHAuthenticationFailedEvent value) {
    value.fpcDeepCopy(FOnAuthFailed);
}

public TSSHAuthHostbasedEvent getOnAuthHostbased() {
    TSSHAuthHostbasedEvent event = new TSSHAuthHostbasedEvent();
    FOnAuthHostbased.fpcDeepCopy(event);
    return event;
}

public void setOnAuthHostbased(TSSHAuthHostbasedEvent value) {
    value.fpcDeepCopy(FOnAuthHostbased);
}

public TSSHAuthKeyboardEvent getOnAuthKeyboard() {
    TSSHAuthKeyboardEvent event = new TSSHAuthKeyboardEvent();
    FOnAuthKeyboard.fpcDeepCopy(event);
    return event;
}

public void setOnAuthKeyboard(TSSHAuthKeyboardEvent value) {
    value.fpcDeepCopy(FOnAuthKeyboard);
}

public TSSHAuthKeyboardResponseEvent getOnAuthKeyboardResponse() {
    TSSHAuthKeyboardResponseEvent event = new TSSHAuthKeyboardResponseEvent();
    FOnAuthKeyboardResponse.fpcDeepCopy(event);
    return event;
}

public void setOnAuthKeyboardResponse(TSSHAuthKeyboardResponseEvent value) {
    value.fpcDeepCopy(FOnAuthKeyboardResponse);
}

public TSSHAuthPasswordEvent getOnAuthPassword() {
    TSSHAuthPasswordEvent event = new TSSHAuthPasswordEvent();
    FOnAuthPassword.fpcDeepCopy(event);
    return event;
}

public void setOnAuthPassword(TSSHAuthPasswordEvent value) {
    value.fpcDeepCopy(FOnAuthPassword);
}

public TSSHAuthPasswordChangeEvent getOnAuthPasswordChange() {
    TSSHAuthPasswordChangeEvent event = new TSSHAuthPasswordChangeEvent();
    FOnAuthPasswordChange.fpcDeepCopy(event);
    return event;
}

public void setOnAuthPasswordChange(TSSHAuthPasswordChangeEvent value) {
    value.fpcDeepCopy(FOnAuthPasswordChange);
}

public TSSHAuthPublicKeyEvent getOnAuthPublicKey() {
    TSSHAuthPublicKeyEvent event = new TSSHAuthPublicKeyEvent();
    FOnAuthPublicKey.fpcDeepCopy(event);
    return event;
}

public void setOnAuthPublicKey(TSSHAuthPublicKeyEvent value) {
    value.fpcDeepCopy(FOnAuthPublicKey);
}

public TSSHAuthenticationSucceededEvent getOnAuthSucceeded() {
    TSSHAuthenticationSucceededEvent event = new TSSHAuthenticationSucceededEvent();
    FOnAuthSucceeded.fpcDeepCopy(event);
    return event;
}

public void setOnAuthSucceeded(TSSHAuthenticationSucceededEvent value) {
    value.fpcDeepCopy(FOnAuthSucceeded);
}

public TSBSimpleSSHServerBeforeNewConnectionEvent getOnBeforeNewConnection() {
    TSBSimpleSSHServerBeforeNewConnectionEvent event = new TSBSimpleSSHServerBeforeNewConnectionEvent();
    FOnBeforeNewConnection.fpcDeepCopy(event);
    return event;
}

public void setOnBeforeNewConnection(TSBSimpleSSHServerBeforeNewConnectionEvent value) {
    value.fpcDeepCopy(FOnBeforeNewConnection);
}

public TSSHBeforeOpenClientForwardingEvent getOnBeforeOpenClientForwarding() {
    TSSHBeforeOpenClientForwardingEvent event = new TSSHBeforeOpenClientForwardingEvent();
    FOnBeforeOpenClientForwarding.fpcDeepCopy(event);
    return event;
}

public void setOnBeforeOpenClientForwarding(TSSHBeforeOpenClientForwardingEvent value) {
    value.fpcDeepCopy(FOnBeforeOpenClientForwarding);
}

public TSSHBeforeOpenCommandEvent getOnBeforeOpenCommand() {
    TSSHBeforeOpenCommandEvent event = new TSSHBeforeOpenCommandEvent();
    FOnBeforeOpenCommand.fpcDeepCopy(event);
    return event;
}

public void setOnBeforeOpenCommand(TSSHBeforeOpenCommandEvent value) {
    value.fpcDeepCopy(FOnBeforeOpenCommand);
}

public TSSHBeforeOpenSessionEvent getOnBeforeOpenSession() {
    TSSHBeforeOpenSessionEvent event = new TSSHBeforeOpenSessionEvent();
    FOnBeforeOpenSession.fpcDeepCopy(event);
    return event;
}

public void setOnBeforeOpenSession(TSSHBeforeOpenSessionEvent value) {
    value.fpcDeepCopy(FOnBeforeOpenSession);
}

public TSSHBeforeOpenShellEvent getOnBeforeOpenShell() {
    TSSHBeforeOpenShellEvent event = new TSSHBeforeOpenShellEvent();
    FOnBeforeOpenShell.fpcDeepCopy(event);
    return event;
}

public void setOnBeforeOpenShell(TSSHBeforeOpenShellEvent value) {
    value.fpcDeepCopy(FOnBeforeOpenShell);
}

public TSSHBeforeOpenSubsystemEvent getOnBeforeOpenSubsystem() {
    TSSHBeforeOpenSubsystemEvent event = new TSSHBeforeOpenSubsystemEvent();
    FOnBeforeOpenSubsystem.fpcDeepCopy(event);
    return event;
}

public void setOnBeforeOpenSubsystem(TSSHBeforeOpenSubsystemEvent value) {
    value.fpcDeepCopy(FOnBeforeOpenSubsystem);
}

public TSSHCloseCommandEvent getOnCloseCommand() {
    TSSHCloseCommandEvent event = new TSSHCloseCommandEvent();
    FOnCloseCommand.fpcDeepCopy(event);
    return event;
}

public void setOnCloseCommand(TSSHCloseCommandEvent value) {
    value.fpcDeepCopy(FOnCloseCommand);
}

public TSSHCloseConnectionEvent getOnCloseConnection() {
    TSSHCloseConnectionEvent event = new TSSHCloseConnectionEvent();
    FOnCloseConnection.fpcDeepCopy(event);
    return event;
}

public void setOnCloseConnection(TSSHCloseConnectionEvent value) {
    value.fpcDeepCopy(FOnCloseConnection);
}

public TSSHCloseShellEvent getOnCloseShell() {
    TSSHCloseShellEvent event = new TSSHCloseShellEvent();
    FOnCloseShell.fpcDeepCopy(event);
    return event;
}

public void setOnCloseShell(TSSHCloseShellEvent value) {
    value.fpcDeepCopy(FOnCloseShell);
}

public TSSHDisconnectEvent getOnDisconnect() {
    TSSHDisconnectEvent event = new TSSHDisconnectEvent();
    FOnDisconnect.fpcDeepCopy(event);
    return event;
}

public void setOnDisconnect(TSSHDisconnectEvent value) {
    value.fpcDeepCopy(FOnDisconnect);
}

public TSSHEnvironmentVariableReceivedEvent getOnEnvironmentVariableReceived() {
    TSSHEnvironmentVariableReceivedEvent event = new TSSHEnvironmentVariableReceivedEvent();
    FOnEnvironmentVariableReceived.fpcDeepCopy(event);
    return event;
}

public void setOnEnvironmentVariableReceived(TSSHEnvironmentVariableReceivedEvent value) {
    value.fpcDeepCopy(FOnEnvironmentVariableReceived);
}

public TSSHErrorEvent getOnError() {
    TSSHErrorEvent event = new TSSHErrorEvent();
    FOnError.fpcDeepCopy(event);
    return event;
}

public void setOnError(TSSHErrorEvent value) {
    value.fpcDeepCopy(FOnError);
}

public TSSHFurtherAuthNeededEvent getOnFurtherAuthNeeded() {
    TSSHFurtherAuthNeededEvent event = new TSSHFurtherAuthNeededEvent();
    FOnFurtherAuthNeeded.fpcDeepCopy(event);
    return event;
}

public void setOnFurtherAuthNeeded(TSSHFurtherAuthNeededEvent value) {
    value.fpcDeepCopy(FOnFurtherAuthNeeded);
}

public TSSHKexInitReceivedEvent getOnKexInitReceived() {
    TSSHKexInitReceivedEvent event = new TSSHKexInitReceivedEvent();
    FOnKexInitReceived.fpcDeepCopy(event);
    return event;
}

public void setOnKexInitReceived(TSSHKexInitReceivedEvent value) {
    value.fpcDeepCopy(FOnKexInitReceived);
}

public TSBTCPServerListeningStartedEvent getOnListeningStarted() {
    TSBTCPServerListeningStartedEvent event = new TSBTCPServerListeningStartedEvent();
    FOnListeningStarted.fpcDeepCopy(event);
    return event;
}

public void setOnListeningStarted(TSBTCPServerListeningStartedEvent value) {
    value.fpcDeepCopy(FOnListeningStarted);
}

public TSBTCPServerListeningStoppedEvent getOnListeningStopped() {
    TSBTCPServerListeningStoppedEvent event = new TSBTCPServerListeningStoppedEvent();
    FOnListeningStopped.fpcDeepCopy(event);
    return event;
}

public void setOnListeningStopped(TSBTCPServerListeningStoppedEvent value) {
    value.fpcDeepCopy(FOnListeningStopped);
}

public TSBSimpleSSHServerNewConnectionEvent getOnNewConnection() {
    TSBSimpleSSHServerNewConnectionEvent event = new TSBSimpleSSHServerNewConnectionEvent();
    FOnNewConnection.fpcDeepCopy(event);
    return event;
}

public void setOnNewConnection(TSBSimpleSSHServerNewConnectionEvent value) {
    value.fpcDeepCopy(FOnNewConnection);
}

public TSSHOpenClientForwardingEvent getOnOpenClientForwarding() {
    TSSHOpenClientForwardingEvent event = new TSSHOpenClientForwardingEvent();
    FOnOpenClientForwarding.fpcDeepCopy(event);
    return event;
}

public void setOnOpenClientForwarding(TSSHOpenClientForwardingEvent value) {
    value.fpcDeepCopy(FOnOpenClientForwarding);
}

public TSSHOpenCommandEvent getOnOpenCommand() {
    TSSHOpenCommandEvent event = new TSSHOpenCommandEvent();
    FOnOpenCommand.fpcDeepCopy(event);
    return event;
}

public void setOnOpenCommand(TSSHOpenCommandEvent value) {
    value.fpcDeepCopy(FOnOpenCommand);
}

public TSSHOpenConnectionEvent getOnOpenConnection() {
    TSSHOpenConnectionEvent event = new TSSHOpenConnectionEvent();
    FOnOpenConnection.fpcDeepCopy(event);
    return event;
}

public void setOnOpenConnection(TSSHOpenConnectionEvent value) {
    value.fpcDeepCopy(FOnOpenConnection);
}

public TSSHOpenServerForwardingEvent getOnOpenServerForwarding() {
    TSSHOpenServerForwardingEvent event = new TSSHOpenServerForwardingEvent();
    FOnOpenServerForwarding.fpcDeepCopy(event);
    return event;
}

public void setOnOpenServerForwarding(TSSHOpenServerForwardingEvent value) {
    value.fpcDeepCopy(FOnOpenServerForwarding);
}

public TSSHOpenSessionEvent getOnOpenSession() {
    TSSHOpenSessionEvent event = new TSSHOpenSessionEvent();
    FOnOpenSession.fpcDeepCopy(event);
    return event;
}

public void setOnOpenSession(TSSHOpenSessionEvent value) {
    value.fpcDeepCopy(FOnOpenSession);
}

public TSSHOpenShellEvent getOnOpenShell() {
    TSSHOpenShellEvent event = new TSSHOpenShellEvent();
    FOnOpenShell.fpcDeepCopy(event);
    return event;
}

public void setOnOpenShell(TSSHOpenShellEvent value) {
    value.fpcDeepCopy(FOnOpenShell);
}

public TSSHOpenSubsystemEvent getOnOpenSubsystem() {
    TSSHOpenSubsystemEvent event = new TSSHOpenSubsystemEvent();
    FOnOpenSubsystem.fpcDeepCopy(event);
    return event;
}

public void setOnOpenSubsystem(TSSHOpenSubsystemEvent value) {
    value.fpcDeepCopy(FOnOpenSubsystem);
}

public TSBSSHPublicKeyAddEvent getOnPubKeyAdd() {
    TSBSSHPublicKeyAddEvent event = new TSBSSHPublicKeyAddEvent();
    FOnPubKeyAdd.fpcDeepCopy(event);
    return event;
}

public void setOnPubKeyAdd(TSBSSHPublicKeyAddEvent value) {
    value.fpcDeepCopy(FOnPubKeyAdd);
}

public TSBSSHPublicKeyAttrubuteSupportedEvent getOnPubKeyAttributeSupported() {
    TSBSSHPublicKeyAttrubuteSupportedEvent event = new TSBSSHPublicKeyAttrubuteSupportedEvent();
    FOnPubKeyAttributeSupported.fpcDeepCopy(event);
    return event;
}

public void setOnPubKeyAttributeSupported(TSBSSHPublicKeyAttrubuteSupportedEvent value) {
    value.fpcDeepCopy(FOnPubKeyAttributeSupported);
}

public TNotifyEvent getOnPubKeyClose() {
    TNotifyEvent event = new TNotifyEvent();
    FOnPubKeyClose.fpcDeepCopy(event);
    return event;
}

public void setOnPubKeyClose(TNotifyEvent value) {
    value.fpcDeepCopy(FOnPubKeyClose);
}

public TSBSSHPublicKeyErrorEvent getOnPubKeyError() {
    TSBSSHPublicKeyErrorEvent event = new TSBSSHPublicKeyErrorEvent();
    FOnPubKeyError.fpcDeepCopy(event);
    return event;
}

public void setOnPubKeyError(TSBSSHPublicKeyErrorEvent value) {
    value.fpcDeepCopy(FOnPubKeyError);
}

public TSBSSHPublicKeyListEvent getOnPubKeyList() {
    TSBSSHPublicKeyListEvent event = new TSBSSHPublicKeyListEvent();
    FOnPubKeyList.fpcDeepCopy(event);
    return event;
}

public void setOnPubKeyList(TSBSSHPublicKeyListEvent value) {
    value.fpcDeepCopy(FOnPubKeyList);
}

public TSBSSHPublicKeyListAttributesEvent getOnPubKeyListAttributes() {
    TSBSSHPublicKeyListAttributesEvent event = new TSBSSHPublicKeyListAttributesEvent();
    FOnPubKeyListAttributes.fpcDeepCopy(event);
    return event;
}

public void setOnPubKeyListAttributes(TSBSSHPublicKeyListAttributesEvent value) {
    value.fpcDeepCopy(FOnPubKeyListAttributes);
}

public TNotifyEvent getOnPubKeyOpen() {
    TNotifyEvent event = new TNotifyEvent();
    FOnPubKeyOpen.fpcDeepCopy(event);
    return event;
}

public void setOnPubKeyOpen(TNotifyEvent value) {
    value.fpcDeepCopy(FOnPubKeyOpen);
}

public TSBSSHPublicKeyReceiveEvent getOnPubKeyReceive() {
    TSBSSHPublicKeyReceiveEvent event = new TSBSSHPublicKeyReceiveEvent();
    FOnPubKeyReceive.fpcDeepCopy(event);
    return event;
}

public void setOnPubKeyReceive(TSBSSHPublicKeyReceiveEvent value) {
    value.fpcDeepCopy(FOnPubKeyReceive);
}

public TSBSSHPublicKeyRemoveEvent getOnPubKeyRemove() {
    TSBSSHPublicKeyRemoveEvent event = new TSBSSHPublicKeyRemoveEvent();
    FOnPubKeyRemove.fpcDeepCopy(event);
    return event;
}

public void setOnPubKeyRemove(TSBSSHPublicKeyRemoveEvent value) {
    value.fpcDeepCopy(FOnPubKeyRemove);
}

public TSBSSHPublicKeySendEvent getOnPubKeySend() {
    TSBSSHPublicKeySendEvent event = new TSBSSHPublicKeySendEvent();
    FOnPubKeySend.fpcDeepCopy(event);
    return event;
}

public void setOnPubKeySend(TSBSSHPublicKeySendEvent value) {
    value.fpcDeepCopy(FOnPubKeySend);
}

public TSBSSHPublicKeyStatusEvent getOnPubKeyStatus() {
    TSBSSHPublicKeyStatusEvent event = new TSBSSHPublicKeyStatusEvent();
    FOnPubKeyStatus.fpcDeepCopy(event);
    return event;
}

public void setOnPubKeyStatus(TSBSSHPublicKeyStatusEvent value) {
    value.fpcDeepCopy(FOnPubKeyStatus);
}

public TSSHServerForwardingCancelEvent getOnServerForwardingCancel() {
    TSSHServerForwardingCancelEvent event = new TSSHServerForwardingCancelEvent();
    FOnServerForwardingCancel.fpcDeepCopy(event);
    return event;
}

public void setOnServerForwardingCancel(TSSHServerForwardingCancelEvent value) {
    value.fpcDeepCopy(FOnServerForwardingCancel);
}

public TSSHServerForwardingFailedEvent getOnServerForwardingFailed() {
    TSSHServerForwardingFailedEvent event = new TSSHServerForwardingFailedEvent();
    FOnServerForwardingFailed.fpcDeepCopy(event);
    return event;
}

public void setOnServerForwardingFailed(TSSHServerForwardingFailedEvent value) {
    value.fpcDeepCopy(FOnServerForwardingFailed);
}

public TSSHServerForwardingRequestEvent getOnServerForwardingRequest() {
    TSSHServerForwardingRequestEvent event = new TSSHServerForwardingRequestEvent();
    FOnServerForwardingRequest.fpcDeepCopy(event);
    return event;
}

public void setOnServerForwardingRequest(TSSHServerForwardingRequestEvent value) {
    value.fpcDeepCopy(FOnServerForwardingRequest);
}

public TSSHSpecialMessageEvent getOnSpecialMessageReceived() {
    TSSHSpecialMessageEvent event = new TSSHSpecialMessageEvent();
    FOnSpecialMessageReceived.fpcDeepCopy(event);
    return event;
}

public void setOnSpecialMessageReceived(TSSHSpecialMessageEvent value) {
    value.fpcDeepCopy(FOnSpecialMessageReceived);
}

public int getOutgoingSpeedLimit() {
    return FOutgoingSpeedLimit;
}

public int getPort() {
    return FPort;
}

public String getRemoteCharset() {
    return FRemoteCharset;
}

public TSBSSHAuthOrder getSSHAuthOrder() {
    return FSSHAuthOrder;
}

public int getSessionTimeout() {
    return FSessionTimeout;
}

/**
 * Returns the live settings object, not a copy; because each new socket has these settings applied
 * at accept time, edits here affect only connections accepted afterwards.
 */
public TElSocketSettings getSocketSettings() {
    return FSocketSettings;
}

public int getSocketTimeout() {
    return FSocketTimeout;
}

public String getSoftwareName() {
    return FSoftwareName;
}

public boolean getUseIPv6() {
    return FUseIPv6;
}

public boolean getUseUTF8() {
    return FUseUTF8;
}

/**
 * Returns the live user list, which this server owns and frees in Destroy.
 */
public TElSSHUsers getUsers() {
    return FUsers;
}

public void setAllowClientForwarding(boolean value) {
    FAllowClientForwarding = value;
}

public void setAllowCommand(boolean value) {
    FAllowCommand = value;
}

public void setAllowServerForwarding(boolean value) {
    FAllowServerForwarding = value;
}

public void setAllowShell(boolean value) {
    FAllowShell = value;
}

public void setAuthenticationTypes(int value) {
    FAuthenticationTypes = value;
}

public void setCloseIfNoActiveTunnels(boolean value) {
    FCloseIfNoActiveTunnels = value;
}

/**
 * Stores any value without a range check; the constructor uses this setter to set 9.
 */
public void setCompressionLevel(int value) {
    FCompressionLevel = value;
}

/**
 * Stores the reference only; Destroy does not free it.
 */
public final  void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
    FCryptoProviderManager = value;
}

public void setDataPortRangeFrom(int value) {
    FDataPortRangeFrom = value;
}

public void setDataPortRangeTo(int value) {
    FDataPortRangeTo = value;
}

public void setForceCompression(boolean value) {
    FForceCompression = value;
}

/**
 * Read only when a session thread is created, so sessions that are already running keep their old
 * timeout.
 */
public void setHandshakeTimeout(int value) {
    FHandshakeTimeout = value;
}

public void setHost(String value) {
    FHost = value;
}

/**
 * Applied to each socket at accept time; existing connections keep the limit they were given.
 */
public void setIncomingSpeedLimit(int value) {
    FIncomingSpeedLimit = value;
}

/**
 * The internal storage is exposed only to subclasses; it stays null until ensureKeysReady needs
 * it.
 */
protected TElSSHCustomKeyStorage getInternalKeyStorage() {
    return FInternalKeyStorage;
}

public final TElSSHCustomKeyStorage getKexKeyStorage() {
    return FKexKeyStorage;
}

public final TElSSHCustomKeyStorage getKeyStorage() {
    return FKeyStorage;
}

public void setObfuscateHandshake(boolean value) {
    FObfuscateHandshake = value;
}

public void setObfuscationPassword(String value) {
    FObfuscationPassword = value;
}

/**
 * Applied to each socket at accept time, like the incoming limit.
 */
public void setOutgoingSpeedLimit(int value) {
    FOutgoingSpeedLimit = value;
}

/**
 * Unlike the key storage setters, this has no check against an active server.
 */
public void setPort(int value) {
    FPort = value;
}

public void setRemoteCharset(String value) {
    FRemoteCharset = value;
}

public void setSSHAuthOrder(TSBSSHAuthOrder value) {
    FSSHAuthOrder = value;
}

/**
 * Copied into each session thread at accept time, so changes reach only later connections.
 */
public void setSessionTimeout(int value) {
    FSessionTimeout = value;
}

public void setSocketTimeout(int value) {
    FSocketTimeout = value;
}

public void setSoftwareName(String value) {
    FSoftwareName = value;
}

public void setUseIPv6(boolean value) {
    FUseIPv6 = value;
}

public void setUseUTF8(boolean value) {
    FUseUTF8 = value;
}

}
