/*
 * Base class for a TCP server. Activation starts a listening thread. Each socket handed to
 * handleNewConnection gets a session thread from the subclass's createSessionThread. That thread
 * is configured, registered and then started. Live sessions are kept in a list and in a dictionary
 * keyed by the decimal connection id, both guarded by one reader/writer lock. Each session is
 * given handleTerminateConnection as its terminate callback, which unregisters it. Deactivation or
 * destruction stops the listener and then waits until that list drains to zero.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public abstract class TElTCPServer extends TSBBaseObject {
  /**
   * FSocketTimeout, FPortRangeFrom and FPortRangeTo are only stored and returned through accessors
   * in this class.
   */
  protected int FSocketTimeout;
  protected int FPortRangeFrom;
  protected int FPortRangeTo;
  protected int FSleepLen;
  /**
   * FOnSend, FOnReceive, FOnOpenConnection and FOnCloseConnection are only stored and copied here.
   * The server-level events further down are fired by the handle methods, and only when a handler
   * is assigned.
   */
  protected TSBSendEvent FOnSend = new TSBSendEvent();
  protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
  protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
  protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
  protected TSBTCPServerAcceptEvent FOnAccept = new TSBTCPServerAcceptEvent();
  protected TSBTCPServerConnectEvent FOnConnect = new TSBTCPServerConnectEvent();
  protected TSBTCPServerDisconnectEvent FOnDisconnect = new TSBTCPServerDisconnectEvent();
  protected TSBTCPServerInternalExceptionEvent FOnException = new TSBTCPServerInternalExceptionEvent();
  protected TSBTCPServerListeningStartedEvent FOnListeningStarted = new TSBTCPServerListeningStartedEvent();
  protected TSBTCPServerListeningStoppedEvent FOnListeningStopped = new TSBTCPServerListeningStoppedEvent();
  protected String FHost;
  protected int FPort;
  protected int FSessionTimeout;
  protected int FHandshakeTimeout;
  /**
   * Last connection id issued. It starts at 0, so the first registered session gets id 1, and each
   * id is issued once per server instance.
   */
  protected long FCurrentConnectionId;
  protected int FOutgoingSpeedLimit;
  protected int FIncomingSpeedLimit;
  /**
   * True only while setActive(false) is shutting the listener down. It tells
   * handleListeningThreadTerminate not to free the thread that setActive is already freeing.
   */
  protected boolean FTerminating;
  /**
   * FConnections and FConnectionsMap index the same session threads, by position and by id string.
   * Every add or remove changes both under the write lock.
   */
  protected ArrayList FConnections;
  protected TElDictionary FConnectionsMap;
  protected TElSharedResource FConnectionsAccess;
  /**
   * Non-null exactly while the server is active, because getActive tests only this field.
   */
  protected TElTCPListeningThread FListeningThread;
  protected TElSocketSettings FSocketSettings;
  protected boolean FUseIPv6;

  static {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Appends one line per live session in list order, formatted as id|address|port. For example, id
   * 7 on port 443 gives "7|" + address + "|443". The read lock keeps sessions from being added or
   * removed during the walk.
   */
  public final void listClients(TElStringList list) {
    FConnectionsAccess.waitToRead();
    try {
      // The loop runs i from 0 to stop inclusive and exits after the last item. A count of 3 gives
      // stop 2 and visits 0, 1 and 2, while an empty list is skipped by the stop >= 0 test.
      int stop = FConnections.getCount() - 1;
      if (stop >= 0) {
        for (int i = 0;;i++) {
          Object tmpConnections = FConnections.getItem(i);
          TElTCPServerClientThread client = (TElTCPServerClientThread)(tmpConnections);
          String[] Buf = new String[1];
          system.fpc_initialize_array_unicodestring(Buf, 0);
          Buf[0] = "";
          String[] stringArray1 = new String[5];
          system.fpc_initialize_array_unicodestring(stringArray1, 0);
          stringArray1[0] = SBStrUtils.intToStr(client.getConnectionId());
          stringArray1[1] = "|";
          stringArray1[2] = client.getAddress();
          stringArray1[3] = "|";
          stringArray1[4] = SBStrUtils.intToStr(client.getPort());
          system.fpc_unicodestr_concat_multi(Buf, stringArray1);
          list.add(Buf[0]);
          if (stop <= i)
            break;
        }
      }
    }
     finally {
      FConnectionsAccess.done();
    }
  }
  
  /**
   * The count is read under the lock, but it can change as soon as the lock is released.
   */
  public final int getThreadCount() {
    FConnectionsAccess.waitToRead();
    try {
      return FConnections.getCount();
    }
     finally {
      FConnectionsAccess.done();
    }
  }
  
  /**
   * The caller must already hold FConnectionsAccess. Returns null when no session has that id.
   */
  protected final TElTCPServerClientThread getClientThreadByIDNoLock(int
       connectionId) {
    TObject[] tmpValue = new TObject[]{null};
    // Keys are the decimal text of the id, so id 12 is stored under "12" by handleNewConnection.
    boolean found = FConnectionsMap.tryGetValue(SBStrUtils.intToStr(connectionId), tmpValue);
    return found
       ? ((TElTCPServerClientThread)(tmpValue[0])) : null;
  }
  
  public final TElTCPServerClientThread getClientThreadByID(int connectionId) {
    FConnectionsAccess.waitToRead();
    try {
      return getClientThreadByIDNoLock(connectionId);
    }
     finally {
      FConnectionsAccess.done();
    }
  }
  
  /**
   * Returns false for an unknown id. Otherwise it closes the session and unregisters it at once
   * under the write lock, so it disappears from lookups without waiting for its terminate
   * callback.
   */
  public final boolean closeClient(int connectionId, boolean force) {
    String CID = SBStrUtils.intToStr(connectionId);
    FConnectionsAccess.waitToWrite();
    try {
      TObject[] tmpValue = new TObject[]{null};
      if (FConnectionsMap.tryGetValue(CID, tmpValue)) {
        TElTCPServerClientThread self = (TElTCPServerClientThread)(tmpValue[0]);
        self.close(force);
        FConnections.remove(self);
        FConnectionsMap.remove(CID);
        return true;
      }
      else
        return false;
    }
     finally {
      FConnectionsAccess.done();
    }
  }
  
  /**
   * Index is a position in FConnections, which shifts as sessions are removed, so it is not stable
   * across calls.
   */
  public final TElTCPServerClientThread getClientThread(int index) {
    TElTCPServerClientThread result;
    FConnectionsAccess.waitToRead();
    try {
      Object tmpConnections = FConnections.getItem(index);
      result = (TElTCPServerClientThread)(tmpConnections);
    }
     finally {
      FConnectionsAccess.done();
    }
    return result;
  }
  
  /**
   * Returns 0 while inactive, otherwise whatever the listening thread reports.
   */
  public final int getBoundPort() {
    int result;
    if (FListeningThread == null)
      return 0;
    result = FListeningThread.getBoundPort();
    return result;
  }
  
  public final String getBoundAddress() {
    String result;
    if (FListeningThread == null)
      return "";
    result = FListeningThread.getBoundAddress();
    return result;
  }
  
  /**
   * Does nothing when the requested state already holds. Activation starts a fresh listener each
   * time. Deactivation stops the listener first and only then ends the sessions, so no new session
   * can be registered while the list drains.
   */
  public void setActive(boolean value) {
    if ((value) && (!getActive())) {
      FTerminating = false;
      FListeningThread = new TElTCPListeningThread();
      FListeningThread.setOwner(this);
      FListeningThread.resume();
    }
    else if ((!value) && (getActive())) {
      // Set before terminating, so that a terminate callback from the listener skips its own
      // freeing and draining.
      FTerminating = true;
      try {
        FListeningThread.terminate();
        // The wait ensures the thread has finished before it is freed and FListeningThread becomes
        // null.
        FListeningThread.waitFor();
        Object[] tmpListeningThread = new Object[]{FListeningThread};
        SBUtils.freeAndNil(tmpListeningThread);
        FListeningThread = (TElTCPListeningThread)(tmpListeningThread[0]);
        // Blocks until every session has unregistered.
        terminateConnectionThreads();
      }
       finally {
        FTerminating = false;
      }
    }
  }
  
  /**
   * Signals every session first, then polls until FConnections is empty. It returns only when each
   * entry has been removed through handleTerminateConnection or closeClient.
   */
  protected final void terminateConnectionThreads() {
    int N;
    // terminate all threads
    FConnectionsAccess.waitToRead();
    try {
      int stop = FConnections.getCount() - 1;
      if (stop >= 0) {
        for (int i = 0;;i++) {
          Object C = FConnections.getItem(i);
          if (C instanceof TElThread)
            ((TElThread)C).terminate();
          if (stop <= i)
            break;
        }
      }
    }
     finally {
      FConnectionsAccess.done();
    }
    // Wait for all threads to be terminated in another loop.
    do {
      // Per pass, only the last matching thread found is handled. Others are picked up on later
      // passes because the loop rereads the list each time.
      TObject unstarted = null;
      FConnectionsAccess.waitToRead();
      try {
        N = FConnections.getCount();
        // a session terminated before its thread ran never reaches its terminate handler
        for (int i = 0; i < N; i++) {
          Object C = FConnections.getItem(i);
          if ((C instanceof TElThread) && !((TElThread)C).FExecuted && !((TElThread)C).FThread.isAlive())
            unstarted = (TObject)C;
        }
      }
       finally {
        FConnectionsAccess.done();
      }
      // Called after done(), since handleTerminateConnection takes the write lock itself.
      if (unstarted != null)
        handleTerminateConnection(unstarted);
      // A 1 unit sleep between polls while sessions remain avoids a busy spin.
      if (N > 0)
        SBThreading.sleep(1);
    }
    while (N != 0);
    // After this loop each thread is terminated.
    // We only have to hope that exceptions won't happen here.
  }
  
  /**
   * Takes ownership of an accepted socket. On success, the session is registered and running when
   * this returns. On rejection, nothing is registered.
   */
  protected final void handleNewConnection(TElSocket value, TSBBoolean
       rejected) {
    TSBBoolean accept_ = new TSBBoolean();
    TElTCPServerClientThread clientThread;
    
    // Rejected is reset on every call. It becomes true when an OnAccept handler clears the
    // accept flag or when the session setup fails; with no handler, every connection is accepted.
    TSBBoolean.assign(false).fpcDeepCopy(rejected);
    
    if ((FOnAccept.method.code) != null) {
      TSBBoolean.assign(true).fpcDeepCopy(accept_);
      FOnAccept.invoke(this, value, accept_);
      if (TSBBoolean.not(accept_)) {
        TSBBoolean.assign(true).fpcDeepCopy(rejected);
        return;
      }
    }
    
    // Incremented only after the accept check, so a refused connection takes no id. A session
    // whose setup then fails still consumes one.
    FCurrentConnectionId++;
    value.applySettings(FSocketSettings);
    
    value.setIncomingSpeedLimit(FIncomingSpeedLimit);
    value.setOutgoingSpeedLimit(FOutgoingSpeedLimit);
    
    // The socket settings and both speed limits are already applied before the session is built,
    // so the session starts with a configured socket.
    clientThread = createSessionThread();
    clientThread.setOwner(this);
    clientThread.setSocket(value);
    // The session owns and disposes of the socket from here on, unless setup fails below.
    clientThread.FDisposeSocket = true;
    clientThread.setSessionTimeout(getSessionTimeout());
    clientThread.setHandshakeTimeout(getHandshakeTimeout());
    clientThread.setConnectionId(FCurrentConnectionId);
    clientThread.setSleepLen(FSleepLen);
    
    // The callback is bound to this server's handleTerminateConnection by name, with a single
    // TObject parameter. Renaming that method or changing its signature breaks the binding.
    clientThread.setOnSessionTerminate(new TNotifyEvent(this, 
       "handleTerminateConnection", new Class[] {
    TObject.class}));
    
    try {
      clientThread.setup();
    }
     catch (java.lang.Exception e) {
      handleException(e);
      // The listener releases the socket of a rejected connection, so the thread must not.
      clientThread.FDisposeSocket = false;
      Object[] tmpClientThread = new Object[]{clientThread};
      SBUtils.freeAndNil(tmpClientThread);
      TSBBoolean.assign(true).fpcDeepCopy(rejected);
      return;
    }
    
    // Registration happens only after setup succeeds, so a failed session never appears in the
    // list or the map.
    FConnectionsAccess.waitToWrite();
    try {
      FConnections.add_2(clientThread);
      FConnectionsMap.add(SBStrUtils.intToStr(FCurrentConnectionId), clientThread);
    }
     finally {
      FConnectionsAccess.done();
    }
    
    // OnConnect runs after registration and before resume. A handler can therefore already find
    // the session by id, and the session thread is not yet running.
    if ((FOnConnect.method.code) != null)
      FOnConnect.invoke(this, FCurrentConnectionId, value);
    
    // explicitly setting the termination behavior
    clientThread.setFreeOnTerminate(true);
    // Free-on-terminate is set just before the start, so the thread releases itself once it ends.
    clientThread.resume();
  }
  
  protected abstract TElTCPServerClientThread createSessionThread();
  
  /**
   * connection must be a TElTCPServerClientThread, or the cast below throws. OnDisconnect fires
   * before removal and outside the lock, so a handler can still look the session up.
   */
  protected final void handleTerminateConnection(TObject connection) {
    if ((FOnDisconnect.method.code) != null)
      FOnDisconnect.invoke(connection);
    FConnectionsAccess.waitToWrite();
    try {
      FConnections.remove(connection);
      FConnectionsMap.remove(SBStrUtils.intToStr(((TElTCPServerClientThread)connection).getConnectionId()));
    }
     finally {
      FConnectionsAccess.done();
    }
  }
  
  /**
   * This and handleListeningStopped only forward to the matching event when a handler is assigned.
   */
  protected final void handleListeningStarted(String address, int port) {
    if ((FOnListeningStarted.method.code) != null)
      FOnListeningStarted.invoke(this, address, port);
  }
  
  protected final void handleListeningStopped(String address, int port) {
    if ((FOnListeningStopped.method.code) != null)
      FOnListeningStopped.invoke(this, address, port);
  }
  
  /**
   * Handles a listener that ends on its own. It frees the listener, which makes getActive false,
   * and drains the sessions. During setActive(false) it does nothing, because setActive performs
   * those steps.
   */
  protected final void handleListeningThreadTerminate() {
    if (!FTerminating) {
      Object[] tmpListeningThread1 = new Object[]{FListeningThread};
      SBUtils.freeAndNil(tmpListeningThread1);
      FListeningThread = (TElTCPListeningThread)(tmpListeningThread1[0]);
      terminateConnectionThreads();
    }
  }
  
  /**
   * Exceptions are passed to OnException when assigned. Otherwise they are dropped here.
   */
  protected final void handleException(java.lang.Exception e) {
    if ((FOnException.method.code) != null)
      FOnException.invoke(this, e);
  }
  
  public TElTCPServer() {
    super();
    FHost = "0.0.0.0";
    FHandshakeTimeout = 30 * 1000;
    FPort = 80;
    FSessionTimeout = 360 * 1000;
    FCurrentConnectionId = 0L;
    FSocketTimeout = 60 * 1000;
    FSleepLen = 0;
    FTerminating = false;
    FUseIPv6 = false;
    FConnections = new ArrayList();
    FConnectionsMap = new TElDictionary();
    FConnectionsAccess = new TElSharedResource();
    FSocketSettings = new TElSocketSettings(null);
  }
  
  /**
   * Deactivates if needed and drains the sessions before freeing anything they use. The lock is
   * freed last because both earlier steps still take it.
   */
  @Override
  public void Destroy() {
    if (getActive())
    {
      setActive(false);
    }
    terminateConnectionThreads();
    Object[] tmpConnections = new Object[]{FConnections};
    SBUtils.freeAndNil(tmpConnections);
    FConnections = (ArrayList)(tmpConnections[0]);
    Object[] tmpConnectionsMap = new Object[]{FConnectionsMap};
    SBUtils.freeAndNil(tmpConnectionsMap);
    FConnectionsMap = (TElDictionary)(tmpConnectionsMap[0]);
    String[] instanceToClean = new String[1];
	system.fpc_initialize_array_unicodestring(instanceToClean, 0);
	instanceToClean[0] = FHost;
	SBUtils.releaseString(instanceToClean);
	FHost = instanceToClean[0];
    Object[] tmpSocketSettings = new Object[]{FSocketSettings};
    SBUtils.freeAndNil(tmpSocketSettings);
    FSocketSettings = (TElSocketSettings)(tmpSocketSettings[0]);
    Object[] tmpConnectionsAccess = new Object[]{FConnectionsAccess};
    SBUtils.freeAndNil(tmpConnectionsAccess);
    FConnectionsAccess = (TElSharedResource)(tmpConnectionsAccess[0]);
    super.Destroy();
  }
  
  public final boolean getActive() {
    return FListeningThread != null;
  }
  
  public int getHandshakeTimeout() {
    int result;
    result = FHandshakeTimeout;
    return result;
  }
  
  public String getHost() {
    String result;
    result = FHost;
    return result;
  }
  
  public int getIncomingSpeedLimit() {
    int result;
    result = FIncomingSpeedLimit;
    return result;
  }
  
  /**
   * Each event getter fills a new object from the stored handler instead of returning the field.
   */
  public TSBTCPServerAcceptEvent getOnAccept() {
    TSBTCPServerAcceptEvent result = new TSBTCPServerAcceptEvent();
    FOnAccept.fpcDeepCopy(result);
    return result;
  }
  
  public TSBCloseConnectionEvent getOnCloseConnection() {
    TSBCloseConnectionEvent result = new TSBCloseConnectionEvent();
    FOnCloseConnection.fpcDeepCopy(result);
    return result;
  }
  
  public TSBTCPServerConnectEvent getOnConnect() {
    TSBTCPServerConnectEvent result = new TSBTCPServerConnectEvent();
    FOnConnect.fpcDeepCopy(result);
    return result;
  }
  
  public TSBTCPServerDisconnectEvent getOnDisconnect() {
    TSBTCPServerDisconnectEvent result = new TSBTCPServerDisconnectEvent();
    FOnDisconnect.fpcDeepCopy(result);
    return result;
  }
  
  public TSBTCPServerInternalExceptionEvent getOnException() {
    TSBTCPServerInternalExceptionEvent result = new TSBTCPServerInternalExceptionEvent();
    FOnException.fpcDeepCopy(result);
    return result;
  }
  
  public TSBTCPServerListeningStartedEvent getOnListeningStarted() {
    TSBTCPServerListeningStartedEvent result = new TSBTCPServerListeningStartedEvent();
    FOnListeningStarted.fpcDeepCopy(result);
    return result;
  }
  
  public TSBTCPServerListeningStoppedEvent getOnListeningStopped() {
    TSBTCPServerListeningStoppedEvent result = new TSBTCPServerListeningStoppedEvent();
    FOnListeningStopped.fpcDeepCopy(result);
    return result;
  }
  
  public TSBOpenConnectionEvent getOnOpenConnection() {
    TSBOpenConnectionEvent result = new TSBOpenConnectionEvent();
    FOnOpenConnection.fpcDeepCopy(result);
    return result;
  }
  
  public TSBReceiveEvent getOnReceive() {
    TSBReceiveEvent result = new TSBReceiveEvent();
    FOnReceive.fpcDeepCopy(result);
    return result;
  }
  
  public TSBSendEvent getOnSend() {
    TSBSendEvent result = new TSBSendEvent();
    FOnSend.fpcDeepCopy(result);
    return result;
  }
  
  public int getOutgoingSpeedLimit() {
    int result;
    result = FOutgoingSpeedLimit;
    return result;
  }
  
  public int getPort() {
    int result;
    result = FPort;
    return result;
  }
  
  public int getPortRangeFrom() {
    int result;
    result = FPortRangeFrom;
    return result;
  }
  
  public int getPortRangeTo() {
    int result;
    result = FPortRangeTo;
    return result;
  }
  
  public int getSessionTimeout() {
    int result;
    result = FSessionTimeout;
    return result;
  }
  
  public int getSleepLen() {
    int result;
    result = FSleepLen;
    return result;
  }
  
  public TElSocketSettings getSocketSettings() {
    TElSocketSettings result;
    result = FSocketSettings;
    return result;
  }
  
  public int getSocketTimeout() {
    int result;
    result = FSocketTimeout;
    return result;
  }
  
  public void setHandshakeTimeout(int value) {
    FHandshakeTimeout = value;
  }
  
  public void setHost(String value) {
    FHost = value;
  }
  
  public void setIncomingSpeedLimit(int value) {
    FIncomingSpeedLimit = value;
  }
  
  /**
   * Each event setter copies the value into the existing field object, so the field is never
   * replaced or set to null.
   */
  public void setOnAccept(TSBTCPServerAcceptEvent value) {
    value.fpcDeepCopy(FOnAccept);
  }
  
  public void setOnCloseConnection(TSBCloseConnectionEvent value) {
    value.fpcDeepCopy(FOnCloseConnection);
  }
  
  public void setOnConnect(TSBTCPServerConnectEvent value) {
    value.fpcDeepCopy(FOnConnect);
  }
  
  public void setOnDisconnect(TSBTCPServerDisconnectEvent value) {
    value.fpcDeepCopy(FOnDisconnect);
  }
  
  public void setOnException(TSBTCPServerInternalExceptionEvent value) {
    value.fpcDeepCopy(FOnException);
  }
  
  public void setOnListeningStarted(TSBTCPServerListeningStartedEvent value) {
    value.fpcDeepCopy(FOnListeningStarted);
  }
  
  public void setOnListeningStopped(TSBTCPServerListeningStoppedEvent value) {
    value.fpcDeepCopy(FOnListeningStopped);
  }
  
  public void setOnOpenConnection(TSBOpenConnectionEvent value) {
    value.fpcDeepCopy(FOnOpenConnection);
  }
  
  public void setOnReceive(TSBReceiveEvent value) {
    value.fpcDeepCopy(FOnReceive);
  }
  
  public void setOnSend(TSBSendEvent value) {
    value.fpcDeepCopy(FOnSend);
  }
  
  public void setOutgoingSpeedLimit(int value) {
    FOutgoingSpeedLimit = value;
  }
  
  public void setPort(int value) {
    FPort = value;
  }
  
  public void setPortRangeFrom(int value) {
    FPortRangeFrom = value;
  }
  
  public void setPortRangeTo(int value) {
    FPortRangeTo = value;
  }
  
  public void setSessionTimeout(int value) {
    FSessionTimeout = value;
  }
  
  public void setSleepLen(int value) {
    FSleepLen = value;
  }
  
  public void setSocketTimeout(int value) {
    FSocketTimeout = value;
  }
  
  public boolean getUseIPv6() {
	return FUseIPv6;
  }
  
  public void setUseIPv6(boolean value) {
	FUseIPv6 = value;
  }

  /**
   * Has an empty body, so the static initializer does nothing beyond calling it.
   */
  public static void fpc_init_typed_consts_helper() {
    
  }
  
}
