package obnorix.SSHClient;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TElDNSPublicKeyRecord;
import obnorix.Base.TElDNSResourceRecordSet;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.Base.TThreadMethod;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TSSHAuthenticationAttemptEvent;
import obnorix.SSHCommon.TSSHAuthenticationFailedEvent;
import obnorix.SSHCommon.TSSHAuthenticationKeyboardEvent;
import obnorix.SSHCommon.TSSHAuthenticationStartEvent;
import obnorix.SSHCommon.TSSHBannerEvent;
import obnorix.SSHCommon.TSSHCloseConnectionEvent;
import obnorix.SSHCommon.TSSHErrorEvent;
import obnorix.SSHCommon.TSSHKexInitReceivedEvent;
import obnorix.SSHCommon.TSSHKeyValidateEvent;
import obnorix.SSHCommon.TSSHPasswordChangeRequestEvent;
import obnorix.SSHCommon.TSSHPrivateKeyNeededEvent;
import obnorix.SSHCommon.TSSHReceiveEvent;
import obnorix.SSHCommon.TSSHSendEvent;

/**
 * Session thread of the forwarding components. It connects the owner's socket to the SSH
 * server, drives a TElSSHClient over it (configured from the owner's properties), hands the
 * client's events to the owner through doSynchronize, and keeps the forwarded connections and
 * tunnel states that the local and remote sessions build on. The thread ends, and reports
 * itself to the owner through onSessionTerminate, when the owner closes it, the server closes
 * the connection, or an error occurs.
 */
public abstract class TElSSHForwardingSession extends TElThread
{
	protected TElSSHCustomForwarding FOwner;
	protected TElSSHClient FClient;
	protected TElSocket FSocket;
	protected TElSSHClientTunnelList FTunnelList;
	// FCS guards the client (and so every tunnel and channel call); FGuiCS guards the FLast*
	// fields handed to the synchronized handlers.
	protected TElCriticalSection FCS;
	protected TElCriticalSection FGuiCS;
	protected TElCriticalSection FStatesCS;
	protected TElCriticalSection FConnListCS;
	protected ArrayList FStates;
	protected ArrayList FConnections;
	protected ArrayList FScheduledMessages;
	protected boolean FFlushCachedData;
	protected boolean FCloseWait;
	protected boolean FCloseCalled;
	protected boolean FError;
	protected boolean FNonFatalError;
	protected int FLastNonFatalError;
	protected boolean FAuthenticated;
	protected boolean FConnected;
	protected boolean FServerClosed;
	protected String FKbdIntName = "";
	protected String FKbdIntInstruction = "";
	protected TElSSHForwardingTunnel FLastFwdTunnel;
	protected TElSSHForwardedConnection FLastConn;
	protected String FLastStr1 = "";
	protected TSBString FLastStr2 = new TSBString();
	protected int FLastInt;
	protected int FLastInt2;
	protected TObject FLastObj;
	protected TSBBoolean FLastBool = new TSBBoolean();
	protected TElStringList FLastList;
	protected boolean[] FLastEcho;
	protected TElStringList FLastList2;
	protected TElSSHKey FLastKey;
	protected byte[] FLastBuf1;
	protected byte[] FLastBuf2;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElSSHForwardingSession()
	{
		this(true);
	}

	public TElSSHForwardingSession(boolean createSuspended)
	{
		super(createSuspended);
		FCS = new TElCriticalSection();
		FGuiCS = new TElCriticalSection();
		FStatesCS = new TElCriticalSection();
		FConnListCS = new TElCriticalSection();
		FStates = new ArrayList();
		FConnections = new ArrayList();
		FScheduledMessages = new ArrayList();
		FTunnelList = new TElSSHClientTunnelList();
	}

	/**
	 * Created suspended: the owner sets FreeOnTerminate and resumes it.
	 */
	public TElSSHForwardingSession(TElSSHCustomForwarding owner)
	{
		this(true);
		FOwner = owner;
	}

	// ------------------------------ hooks of the subclasses ------------------------------

	protected abstract void socketDisconnected();

	protected abstract void initialize();

	protected abstract void finalizeSession();

	/**
	 * Runs before the socket connects: the owner's OnBeforeConnecting sees the client and the
	 * socket and may adjust them.
	 */
	protected void beforeConnecting()
	{
		if ((FOwner != null) && (FOwner.FOnBeforeConnecting.method.code != null))
		{
			FGuiCS.acquire();
			try
			{
				doSynchronize(new TThreadMethod(this, "doBeforeConnectingSync", new Class[0]));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	}

	protected abstract void sessionConnected();

	protected abstract void sessionDisconnected();

	protected abstract void openTunnel(TElSSHForwardingTunnel tunnel);

	protected abstract void internalCloseTunnel(TElSSHTunnelState state);

	// ------------------------------ the session thread ------------------------------

	@Override
	protected void execute()
	{
		try
		{
			// initialize runs outside the inner try. If it throws, finalizeSession is skipped but
			// endSession still runs. finalizeSession runs before endSession, so subclass cleanup
			// is done before the owner learns the session ended.
			initialize();
			try
			{
				runSession();
			}
			finally
			{
				finalizeSession();
			}
		}
		finally
		{
			endSession();
		}
	}

	protected final void runSession()
	{
		// This reset makes endSession raise OnClose once for this run, however the run ends.
		FOwner.FOnCloseRaised = false;
		setupClient();
		FSocket = new TElSocket();
		setupSocket();
		// beforeConnecting runs after setupClient and setupSocket, so changes made by
		// OnBeforeConnecting override the owner's settings.
		beforeConnecting();
		// A failed connect is reported as a fatal error with the socket's result code. The client
		// is never opened, and the finally blocks in execute still run finalizeSession and
		// endSession.
		int res = FSocket.connect(FOwner.getSocketTimeout());
		if (res != 0)
		{
			FError = true;
			onClientError(FClient, res);
			return;
		}
		FCS.acquire();
		try
		{
			// Opening sends the first data through onClientSend on this thread, so FCS covers it
			// like every other client call.
			FClient.open();
		}
		finally
		{
			FCS.release();
		}
		// Ticks are kept as int and subtracted as int, so the elapsed time stays right across a
		// wrap. A start of 2147483640 and a later tick that wraps to -2147483640 give a difference
		// of 16.
		int startTick = (int) SBDateUtils.getTickCount();
		while (!getTerminated() && !FError && !FServerClosed)
		{
			boolean wasActivity = false;
			// Any socket state other than 4 ends the loop; the steps after the loop still run.
			if (FSocket.getState() != 4)
			{
				socketDisconnected();
				break;
			}
			// canReceive waits up to 10 for data, which paces the loop. The loop adds its own
			// sleep only when nothing was read.
			if (FSocket.canReceive(10))
			{
				FCS.acquire();
				try
				{
					FClient.dataAvailable();
				}
				finally
				{
					FCS.release();
				}
				wasActivity = true;
			}
			// Connected needs both authentication and an active client. FConnected makes
			// doConnected run once per session.
			if (!FConnected && FAuthenticated && FClient.getActive())
			{
				FConnected = true;
				doConnected();
			}
			// A session that has not come up within the owner's session timeout is given up.
			if (!FConnected && (FOwner.getSessionTimeout() > 0)
				&& ((int) SBDateUtils.getTickCount() - startTick > FOwner.getSessionTimeout()))
			{
				FError = true;
				onClientError(FClient, 501);
				break;
			}
			// Messages queued before the session is connected stay queued until this point.
			if (FConnected)
				sendScheduledMessages();
			if (!wasActivity)
				SBThreading.sleep(1);
		}

		if (FConnected)
		{
			sessionDisconnected();
			// A waiting close lets the forwarded connections finish (and flush, if asked) before
			// the SSH connection goes away.
			if (FCloseWait)
				waitForConnections();
		}
		// The close is sent only while the socket state is still 4 and there was no error or
		// server close, since otherwise there is no peer to send it to.
		if (!FError && !FServerClosed && (FSocket.getState() == 4))
		{
			FCS.acquire();
			try
			{
				FClient.close(false);
			}
			catch (Exception e)
			{
				// The default handler decides whether the exception propagates; FCS is released
				// either way.
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
			}
			finally
			{
				FCS.release();
			}
		}
		FSocket.close(true);
	}

	/**
	 * Keeps pumping the SSH connection while the forwarded connections terminate, so that their
	 * cached data and channel closes still reach the server.
	 */
	protected final void waitForConnections()
	{
		// The wait ends when the connection list empties, on error, on a server close, or when the
		// socket state leaves 4. FConnListCS is released before pumping, so
		// removeConnectionFromList, which takes the same lock, is not blocked while data is
		// processed.
		while (!FError && !FServerClosed && (FSocket.getState() == 4))
		{
			FConnListCS.acquire();
			try
			{
				if (FConnections.getCount() == 0)
					break;
			}
			finally
			{
				FConnListCS.release();
			}
			// There is no sleep here; the wait inside canReceive paces the loop.
			if (FSocket.canReceive(10))
			{
				FCS.acquire();
				try
				{
					FClient.dataAvailable();
				}
				finally
				{
					FCS.release();
				}
			}
		}
	}

	protected final void endSession()
	{
		FConnected = false;
		if (FOwner != null)
		{
			FOwner.FActive = false;
			// FClient is still null when the run ended before setupClient.
			if (FClient != null)
				FOwner.FServerCloseReason = FClient.getServerCloseReason();
			// OnClose is raised at most once per run. FOnCloseRaised is set even when no handler
			// is assigned.
			if (!FOwner.FOnCloseRaised && (FOwner.FOnClose.method.code != null))
			{
				FGuiCS.acquire();
				try
				{
					doSynchronize(new TThreadMethod(this, "doCloseSync", new Class[0]));
				}
				finally
				{
					FGuiCS.release();
				}
			}
			FOwner.FOnCloseRaised = true;
			// The owner is always told about termination, last, whether or not OnClose ran, and
			// without FGuiCS.
			doSynchronize(new TThreadMethod(this, "doSessionTerminateSync", new Class[0]));
		}
	}

	protected final void doConnected()
	{
		// The owner's state and the server details are filled in before OnOpen, so the handler
		// sees them. The subclass's sessionConnected runs after it.
		FOwner.FActive = true;
		FOwner.FServerSoftwareName = FClient.getServerSoftwareName();
		FOwner.FVersion = FClient.getVersion();
		readNegotiatedAlgorithms();
		if (FOwner.FOnOpen.method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				doSynchronize(new TThreadMethod(this, "doOpenSync", new Class[0]));
			}
			finally
			{
				FGuiCS.release();
			}
		}
		sessionConnected();
	}

	protected final void readNegotiatedAlgorithms()
	{
		FOwner.FKexAlgorithm = FClient.getKexAlgorithm();
		FOwner.FPublicKeyAlgorithm = FClient.getPublicKeyAlgorithm();
		FOwner.FEncryptionAlgorithmCS = FClient.getEncryptionAlgorithmClientToServer();
		FOwner.FEncryptionAlgorithmSC = FClient.getEncryptionAlgorithmServerToClient();
		FOwner.FCompressionAlgorithmCS = FClient.getCompressionAlgorithmClientToServer();
		FOwner.FCompressionAlgorithmSC = FClient.getCompressionAlgorithmServerToClient();
		FOwner.FMacAlgorithmCS = FClient.getMacAlgorithmClientToServer();
		FOwner.FMacAlgorithmSC = FClient.getMacAlgorithmServerToClient();
	}

	protected final void setupClient()
	{
		FClient = new TElSSHClient();
		FClient.setTunnelList(FTunnelList);
		FClient.setSoftwareName(FOwner.FSoftwareName);
		FClient.setUserName(FOwner.FUsername);
		FClient.setPassword(FOwner.FPassword);
		FClient.setClientHostName(FOwner.FClientHostname);
		FClient.setClientUserName(FOwner.FClientUsername);
		FClient.setAuthenticationTypes(FOwner.FAuthenticationTypes);
		FClient.setAuthAttempts(FOwner.FAuthAttempts);
		FClient.setVersions(FOwner.FVersions);
		FClient.setForceCompression(FOwner.FForceCompression);
		FClient.setCompressionLevel(FOwner.FCompressionLevel);
		FClient.setKeyStorage(FOwner.FKeyStorage);
		FClient.setTrustedKeys(FOwner.FTrustedKeys);
		FClient.setCryptoProviderManager(FOwner.FCryptoProviderManager);
		FClient.setSSHAuthOrder(FOwner.FSSHAuthOrder);
		FClient.setCertAuthMode(FOwner.FCertAuthMode);
		FClient.setDefaultWindowSize(FOwner.FDefaultWindowSize);
		FClient.setMinWindowSize(FOwner.FMinWindowSize);
		FClient.setMaxSSHPacketSize(FOwner.FMaxSSHPacketSize);
		FClient.setObfuscateHandshake(FOwner.FObfuscateHandshake);
		FClient.setObfuscationPassword(FOwner.FObfuscationPassword);
		FClient.setUseUTF8(FOwner.FUseUTF8);
		FClient.setRequestPasswordChange(FOwner.FRequestPasswordChange);
		FClient.setAutoAdjustCiphers(FOwner.FAutoAdjustCiphers);
		FClient.setCloseIfNoActiveTunnels(FOwner.FCloseIfNoActiveTunnels);
		// Each priority array is read up to its algorithm array's length, so it must be at least
		// as long.
		for (int i = 0; i < FOwner.FEncryptionAlgorithms.length; i++)
		{
			FClient.setEncryptionAlgorithm((short) i, FOwner.FEncryptionAlgorithms[i]);
			FClient.setEncryptionAlgorithmPriorities((short) i, FOwner.FEncryptionAlgorithmPriorities[i]);
		}
		for (int i = 0; i < FOwner.FCompressionAlgorithms.length; i++)
		{
			FClient.setCompressionAlgorithm((short) i, FOwner.FCompressionAlgorithms[i]);
			FClient.setCompressionAlgorithmPriorities((short) i, FOwner.FCompressionAlgorithmPriorities[i]);
		}
		for (int i = 0; i < FOwner.FMacAlgorithms.length; i++)
		{
			FClient.setMACAlgorithm((short) i, FOwner.FMacAlgorithms[i]);
			FClient.setMacAlgorithmPriorities((short) i, FOwner.FMACAlgorithmPriorities[i]);
		}
		for (int i = 0; i < FOwner.FKexAlgorithms.length; i++)
		{
			FClient.setKexAlgorithm((short) i, FOwner.FKexAlgorithms[i]);
			FClient.setKexAlgorithmPriorities((short) i, FOwner.FKexAlgorithmPriorities[i]);
		}
		for (int i = 0; i < FOwner.FPublicKeyAlgorithms.length; i++)
		{
			FClient.setPublicKeyAlgorithm((short) i, FOwner.FPublicKeyAlgorithms[i]);
			FClient.setPublicKeyAlgorithmPriorities((short) i, FOwner.FPublicKeyAlgorithmPriorities[i]);
		}
		// The slots hold the single-bit authentication types 1, 2, 4, 8 and 16.
		for (int i = 0; i < (FOwner.FAuthTypePriorities != null ? FOwner.FAuthTypePriorities.length : 0); i++)
			FClient.setAuthTypePriorities(1 << i, FOwner.FAuthTypePriorities[i]);

		// Handlers are bound by name and parameter types. Renaming a handler or changing its
		// parameters must be mirrored here.
		FClient.setOnSend(new TSSHSendEvent(this, "onClientSend", new Class[] {TObject.class, byte[].class}));
		FClient.setOnReceive(new TSSHReceiveEvent(this, "onClientReceive", new Class[] {TObject.class, byte[].class, int.class, TSBInteger.class}));
		FClient.setOnError(new TSSHErrorEvent(this, "onClientError", new Class[] {TObject.class, int.class}));
		FClient.setOnCloseConnection(new TSSHCloseConnectionEvent(this, "onClientCloseConnection", new Class[] {TObject.class}));
		FClient.setOnAuthenticationSuccess(new TNotifyEvent(this, "onClientAuthenticationSuccess", new Class[] {TObject.class}));
		FClient.setOnAuthenticationFailed(new TSSHAuthenticationFailedEvent(this, "onClientAuthenticationFailed", new Class[] {TObject.class, int.class}));
		FClient.setOnAuthenticationStart(new TSSHAuthenticationStartEvent(this, "onClientAuthenticationStart", new Class[] {TObject.class, int.class}));
		FClient.setOnAuthenticationAttempt(new TSSHAuthenticationAttemptEvent(this, "onClientAuthenticationAttempt", new Class[] {TObject.class, int.class, TObject.class}));
		FClient.setOnAuthenticationKeyboard(new TSSHAuthenticationKeyboardEvent(this, "onClientAuthenticationKeyboard", new Class[] {TObject.class, TElStringList.class, boolean[].class, TElStringList.class}));
		FClient.setOnKeyValidate(new TSSHKeyValidateEvent(this, "onClientKeyValidate", new Class[] {TObject.class, TElSSHKey.class, TSBBoolean.class}));
		FClient.setOnBanner(new TSSHBannerEvent(this, "onClientBanner", new Class[] {TObject.class, byte[].class, byte[].class}));
		FClient.setOnPrivateKeyNeeded(new TSSHPrivateKeyNeededEvent(this, "onClientPrivateKeyNeeded", new Class[] {TObject.class, TElSSHKey.class, TSBBoolean.class}));
		FClient.setOnCiphersNegotiated(new TNotifyEvent(this, "onClientCiphersNegotiated", new Class[] {TObject.class}));
		FClient.setOnPasswordChangeRequest(new TSSHPasswordChangeRequestEvent(this, "onClientPasswordChangeRequest", new Class[] {TObject.class, String.class, TSBString.class, TSBBoolean.class}));
		FClient.setOnKexInitReceived(new TSSHKexInitReceivedEvent(this, "onClientKexInitReceived", new Class[] {TObject.class, TElStringList.class}));
	}

	/**
	 * The session socket takes the owner's address, socket settings and proxy settings, as the
	 * forwarded connections do.
	 */
	protected final void setupSocket()
	{
		FSocket.applySettings(FOwner.getSocketSettings());
		FSocket.setAddress(FOwner.getAddress());
		FSocket.setPort(FOwner.getPort());
		FSocket.getDNS().assign(FOwner.getDNS());
		FSocket.setUseSocks(FOwner.getUseSocks());
		FSocket.setSocksAuthentication(FOwner.getSocksAuthentication());
		FSocket.setSocksPassword(FOwner.getSocksPassword());
		FSocket.setSocksUserCode(FOwner.getSocksUserCode());
		FSocket.setSocksServer(FOwner.getSocksServer());
		FSocket.setSocksPort(FOwner.getSocksPort());
		FSocket.setSocksResolveAddress(FOwner.getSocksResolveAddress());
		FSocket.setSocksVersion(FOwner.getSocksVersion());
		FSocket.setSocksUseIPv6(FOwner.getSocksUseIPv6());
		FSocket.setUseWebTunneling(FOwner.getUseWebTunneling());
		FSocket.setWebTunnelAddress(FOwner.getWebTunnelAddress());
		FSocket.setWebTunnelPort(FOwner.getWebTunnelPort());
		FSocket.setWebTunnelAuthentication(FOwner.getWebTunnelAuthentication());
		FSocket.setWebTunnelUserId(FOwner.getWebTunnelUserId());
		FSocket.setWebTunnelPassword(FOwner.getWebTunnelPassword());
		FSocket.getWebTunnelRequestHeaders().assign(FOwner.getWebTunnelRequestHeaders());
	}

	// ------------------------------ public calls of the owner ------------------------------

	public final void renegotiateCiphers()
	{
		FCS.acquire();
		try
		{
			if ((FClient != null) && FClient.getActive())
				FClient.renegotiateCiphers();
		}
		finally
		{
			FCS.release();
		}
	}

	public final void setAuthAttempts(int value)
	{
		// Only the running client changes here. A new client takes its value from the owner's
		// FAuthAttempts in setupClient.
		if (FClient != null)
			FClient.setAuthAttempts(value);
	}

	/**
	 * Queues a special message (2 = SSH_MSG_IGNORE); the session thread sends it once connected.
	 */
	public final void scheduleSpecialMessage(int code, byte[] data, int dataOfs, int dataLen)
	{
		FCS.acquire();
		try
		{
			// The queue is guarded by FCS, which sendScheduledMessages holds while draining, so an
			// add waits until a drain is finished.
			FScheduledMessages.add_2(new TElSSHScheduledSpecialMessage(code, data, dataOfs, dataLen));
		}
		finally
		{
			FCS.release();
		}
	}

	protected final void sendScheduledMessages()
	{
		FCS.acquire();
		try
		{
			while (FScheduledMessages.getCount() > 0)
			{
				// Messages go out in the order they were queued. Any code other than 2 is removed
				// without being sent.
				TElSSHScheduledSpecialMessage msg = (TElSSHScheduledSpecialMessage) FScheduledMessages.getItem(0);
				FScheduledMessages.removeAt(0);
				if (msg.FCode == 2)
					FClient.sendIgnore(msg.FData);
			}
		}
		finally
		{
			FCS.release();
		}
	}

	/**
	 * Closes the tunnel's state (its listener or remote forwarding and its connections) and drops
	 * it.
	 */
	protected final void closeTunnel(TElSSHForwardingTunnel tunnel)
	{
		TElSSHTunnelState state = null;
		FStatesCS.acquire();
		try
		{
			for (int i = 0; i < FStates.getCount(); i++)
			{
				if (((TElSSHTunnelState) FStates.getItem(i)).FFwdTunnel == tunnel)
				{
					state = (TElSSHTunnelState) FStates.getItem(i);
					// Only the first state for the tunnel is removed. An unknown tunnel leaves
					// nothing to close.
					FStates.removeAt(i);
					break;
				}
			}
		}
		finally
		{
			FStatesCS.release();
		}
		if (state != null)
		{
			// internalCloseTunnel runs after FStatesCS is released, so the subclass may take other
			// locks while closing.
			internalCloseTunnel(state);
			Object[] stateRef = {state};
			SBUtils.freeAndNil(stateRef);
		}
	}

	// ------------------------------ forwarded connections ------------------------------

	protected final void addConnectionToList(TElSSHForwardedConnection conn)
	{
		FConnListCS.acquire();
		try
		{
			FConnections.add_2(conn);
		}
		finally
		{
			FConnListCS.release();
		}
		// The open event fires after the list lock is released, so a handler never runs under
		// FConnListCS.
		fireConnectionEvent(FOwner.FOnConnectionOpen, conn, "doConnectionOpenSync");
	}

	protected final void removeConnectionFromList(TElSSHForwardedConnection conn)
	{
		boolean removed;
		FConnListCS.acquire();
		try
		{
			removed = FConnections.remove(conn);
		}
		finally
		{
			FConnListCS.release();
		}
		// The close event fires only for a connection that was in the list, so removing it twice
		// raises the event once.
		if (removed)
			fireConnectionEvent(FOwner.FOnConnectionClose, conn, "doConnectionCloseSync");
	}

	protected final void refreshConnection(TElSSHForwardedConnection conn)
	{
		fireConnectionEvent(FOwner.FOnConnectionChange, conn, "doConnectionChangeSync");
	}

	protected final void doConnectionWork(TElSSHForwardedConnection conn)
	{
		fireConnectionEvent(FOwner.FOnConnectionWork, conn, "doConnectionWorkSync");
	}

	private void fireConnectionEvent(TSBSSHConnectionEvent event, TElSSHForwardedConnection conn, String syncMethod)
	{
		if ((FOwner != null) && (event.method.code != null))
		{
			FGuiCS.acquire();
			try
			{
				// FGuiCS is held from setting FLastConn until the handler has run, so a concurrent
				// event cannot replace FLastConn before the handler reads it. Every FLast* handoff
				// follows this pattern.
				FLastConn = conn;
				doSynchronize(new TThreadMethod(this, syncMethod, new Class[0]));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	}

	protected final void onConnectionError(TElSSHForwardedConnection conn, int errorCode)
	{
		if ((FOwner != null) && (FOwner.FOnConnectionError.method.code != null))
		{
			FGuiCS.acquire();
			try
			{
				FLastConn = conn;
				FLastInt = errorCode;
				doSynchronize(new TThreadMethod(this, "doConnectionErrorSync", new Class[0]));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	}

	// ------------------------------ events of the client ------------------------------

	final void onClientSend(TObject sender, byte[] buffer)
	{
		int len = (buffer != null) ? buffer.length : 0;
		int pos = 0;
		int[] sent = new int[1];
		while ((pos < len) && !FError)
		{
			sent[0] = 0;
			// send may take only part of the buffer. pos advances by the amount sent until all len
			// bytes are out. A null buffer sends nothing. On failure the rest is dropped and the
			// session is marked failed.
			int res = FSocket.send(buffer, pos, len - pos, sent);
			if (res != 0)
			{
				FError = true;
				socketDisconnected();
				break;
			}
			pos += sent[0];
		}
	}

	final void onClientReceive(TObject sender, byte[] buffer, int maxSize, TSBInteger received)
	{
		received.value = 0;
		// The client reads until it gets nothing: an idle socket gives 0 bytes, not an error.
		if ((FSocket.getState() != 4) || !FSocket.canReceive(0))
			return;
		byte[][] buf = {buffer};
		int[] size = new int[1];
		int res = FSocket.receive(buf, maxSize, size);
		// receive may hand back a different array. The data is copied into the client's buffer,
		// the one the client reads from.
		if (buf[0] != buffer)
			System.arraycopy(buf[0], 0, buffer, 0, size[0]);
		// A failed read or an empty read on a readable socket means the peer has gone.
		if ((res != 0) || (size[0] == 0))
		{
			FServerClosed = true;
			socketDisconnected();
			return;
		}
		received.value = size[0];
	}

	final void onClientError(TObject sender, int errorCode)
	{
		// FError is set before anything else, so the session loop stops even when there is no
		// owner to tell.
		FError = true;
		if (FOwner == null)
			return;
		if (FClient != null)
			FOwner.FErrorString = FClient.getErrorString();
		if (FOwner.onErrorAssigned())
		{
			FGuiCS.acquire();
			try
			{
				FLastInt = errorCode;
				FLastBool.value = true;
				doSynchronize(new TThreadMethod(this, "doErrorSync", new Class[0]));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	}

	/**
	 * A non-fatal error (a tunnel that could not be set up, a port that could not be listened on)
	 * is reported to the owner and leaves the session running.
	 */
	protected final void onClientNonFatalError(TObject sender, int errorCode)
	{
		// FError is left untouched, so the loop keeps running. The last code is kept in
		// FLastNonFatalError.
		FNonFatalError = true;
		FLastNonFatalError = errorCode;
		if ((FOwner != null) && FOwner.onErrorAssigned())
		{
			FGuiCS.acquire();
			try
			{
				FLastInt = errorCode;
				FLastBool.value = false;
				doSynchronize(new TThreadMethod(this, "doErrorSync", new Class[0]));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	}

	final void onClientCloseConnection(TObject sender)
	{
		// This only flags the close. The loop exits on its next check, and no close is sent back.
		FServerClosed = true;
	}

	final void onClientAuthenticationSuccess(TObject sender)
	{
		// FAuthenticated is set before the handler runs. The switch to connected still waits, in
		// the session loop, for the client to be active.
		FAuthenticated = true;
		FGuiCS.acquire();
		try
		{
			doSynchronize(new TThreadMethod(this, "doAuthenticationSuccessSync", new Class[0]));
		}
		finally
		{
			FGuiCS.release();
		}
	}

	final void onClientAuthenticationFailed(TObject sender, int authType)
	{
		FGuiCS.acquire();
		try
		{
			FLastInt = authType;
			doSynchronize(new TThreadMethod(this, "doAuthenticationFailedSync", new Class[0]));
		}
		finally
		{
			FGuiCS.release();
		}
	}

	final void onClientAuthenticationStart(TObject sender, int authType)
	{
		if (FOwner.FOnAuthenticationStart.method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastInt = authType;
				doSynchronize(new TThreadMethod(this, "doAuthenticationStartSync", new Class[0]));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	}

	final void onClientAuthenticationAttempt(TObject sender, int authType, TObject authParam)
	{
		if (FOwner.FOnAuthenticationAttempt.method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastInt = authType;
				FLastObj = authParam;
				doSynchronize(new TThreadMethod(this, "doAuthenticationAttemptSync", new Class[0]));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	}

	final void onClientAuthenticationKeyboard(TObject sender, TElStringList prompts, boolean[] echo, TElStringList responses)
	{
		FKbdIntName = FClient.getKbdIntName();
		FKbdIntInstruction = FClient.getKbdIntInstruction();
		FGuiCS.acquire();
		try
		{
			FLastList = prompts;
			FLastEcho = echo;
			FLastList2 = responses;
			doSynchronize(new TThreadMethod(this, "doAuthenticationKeyboardSync", new Class[0]));
		}
		finally
		{
			FGuiCS.release();
		}
	}

	/**
	 * The server's host key is kept in the owner (ServerKey) and handed to its OnKeyValidate.
	 */
	final void onClientKeyValidate(TObject sender, TElSSHKey serverKey, TSBBoolean validate)
	{
		if (serverKey != null)
			serverKey.copy(TSBObject.assign(FOwner.FServerKey));
		FGuiCS.acquire();
		try
		{
			FLastKey = serverKey;
			// validate is an in/out parameter. Its value goes into FLastBool, the handler may
			// change FLastBool, and the result is copied back. Both copies sit inside FGuiCS, so
			// no other event can overwrite FLastBool in between. This relies on doSynchronize
			// returning only after the handler has run.
			validate.fpcDeepCopy(FLastBool);
			doSynchronize(new TThreadMethod(this, "doKeyValidateSync", new Class[0]));
			FLastBool.fpcDeepCopy(validate);
		}
		finally
		{
			FGuiCS.release();
		}
	}

	final void onClientBanner(TObject sender, byte[] text, byte[] language)
	{
		FGuiCS.acquire();
		try
		{
			FLastBuf1 = text;
			FLastBuf2 = language;
			doSynchronize(new TThreadMethod(this, "doBannerSync", new Class[0]));
		}
		finally
		{
			FGuiCS.release();
		}
	}

	final void onClientPrivateKeyNeeded(TObject sender, TElSSHKey key, TSBBoolean skip)
	{
		FGuiCS.acquire();
		try
		{
			FLastKey = key;
			// skip follows the same in/out pattern as the key check: it travels through FLastBool
			// and back.
			skip.fpcDeepCopy(FLastBool);
			doSynchronize(new TThreadMethod(this, "doPrivateKeyNeededSync", new Class[0]));
			FLastBool.fpcDeepCopy(skip);
		}
		finally
		{
			FGuiCS.release();
		}
	}

	final void onClientCiphersNegotiated(TObject sender)
	{
		// The owner's algorithm fields are refreshed on every negotiation, including those started
		// by renegotiateCiphers, not only at connect.
		readNegotiatedAlgorithms();
		if (FOwner.FOnCiphersNegotiated.method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				doSynchronize(new TThreadMethod(this, "doCiphersNegotiatedSync", new Class[0]));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	}

	final void onClientPasswordChangeRequest(TObject sender, String prompt, TSBString newPassword, TSBBoolean cancel)
	{
		if (FOwner.FOnPasswordChangeRequest.method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastStr1 = prompt;
				// newPassword and cancel travel through FLastStr2 and FLastBool and are copied
				// back after the handler has run.
				newPassword.fpcDeepCopy(FLastStr2);
				cancel.fpcDeepCopy(FLastBool);
				doSynchronize(new TThreadMethod(this, "doPasswordChangeRequestSync", new Class[0]));
				FLastStr2.fpcDeepCopy(newPassword);
				FLastBool.fpcDeepCopy(cancel);
			}
			finally
			{
				FGuiCS.release();
			}
		}
	}

	final void onClientKexInitReceived(TObject sender, TElStringList algorithms)
	{
		if (FOwner.FOnKexInitReceived.method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastList = algorithms;
				doSynchronize(new TThreadMethod(this, "doKexInitReceivedSync", new Class[0]));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	}

	// ------------------------------ synchronized handlers ------------------------------

	/**
	 * Runs the method in the owner's GUI context when SynchronizeGUI is set, otherwise on the
	 * calling thread.
	 */
	protected final void doSynchronize(TThreadMethod method)
	{
		// With SynchronizeGUI off, the handler runs on the session thread itself. Every sync
		// method is named by a string at its callers, so a rename must be mirrored there.
		if ((FOwner != null) && FOwner.FSynchronizeGUI)
			synchronize(method);
		else
			method.invoke();
	}

	protected final void doBeforeConnectingSync()
	{
		FOwner.FOnBeforeConnecting.invoke(FOwner, FClient, FSocket);
	}

	protected final void doOpenSync()
	{
		FOwner.FOnOpen.invoke(FOwner);
	}

	protected final void doCloseSync()
	{
		FOwner.FOnClose.invoke(FOwner);
	}

	protected final void doSessionTerminateSync()
	{
		FOwner.onSessionTerminate(this);
	}

	protected final void doTunnelOpenSync()
	{
		FOwner.FOnTunnelOpen.invoke(FOwner, FLastFwdTunnel);
	}

	protected final void doTunnelCloseSync()
	{
		FOwner.FOnTunnelClose.invoke(FOwner, FLastFwdTunnel);
	}

	protected final void doConnectionOpenSync()
	{
		FOwner.FOnConnectionOpen.invoke(FOwner, FLastConn);
	}

	protected final void doConnectionCloseSync()
	{
		FOwner.FOnConnectionClose.invoke(FOwner, FLastConn);
	}

	protected final void doConnectionChangeSync()
	{
		FOwner.FOnConnectionChange.invoke(FOwner, FLastConn);
	}

	protected final void doConnectionWorkSync()
	{
		FOwner.FOnConnectionWork.invoke(FOwner, FLastConn);
	}

	protected final void doConnectionErrorSync()
	{
		FOwner.FOnConnectionError.invoke(FOwner, FLastConn, FLastInt);
	}

	protected final void doErrorSync()
	{
		// FLastBool tells a fatal error (the session ends) from a non-fatal one.
		FOwner.triggerOnError(FLastInt, FLastBool.value, true);
	}

	protected final void doAuthenticationSuccessSync()
	{
		FOwner.doAuthenticationSuccess(FOwner);
	}

	protected final void doAuthenticationFailedSync()
	{
		FOwner.doAuthenticationFailed(FOwner, FLastInt);
	}

	protected final void doAuthenticationStartSync()
	{
		FOwner.FOnAuthenticationStart.invoke(FOwner, FLastInt);
	}

	protected final void doAuthenticationAttemptSync()
	{
		FOwner.FOnAuthenticationAttempt.invoke(FOwner, FLastInt, FLastObj);
	}

	protected final void doAuthenticationKeyboardSync()
	{
		FOwner.doAuthenticationKeyboard(FOwner, FLastList, FLastEcho, FLastList2);
	}

	protected final void doKeyValidateSync()
	{
		FOwner.doKeyValidate(FOwner, FLastKey, FLastBool);
	}

	protected final void doBannerSync()
	{
		FOwner.doBanner(FOwner, FLastBuf1, FLastBuf2);
	}

	protected final void doPrivateKeyNeededSync()
	{
		FOwner.doPrivateKeyNeeded(FOwner, FLastKey, FLastBool);
	}

	protected final void doCiphersNegotiatedSync()
	{
		FOwner.FOnCiphersNegotiated.invoke(FOwner);
	}

	protected final void doPasswordChangeRequestSync()
	{
		FOwner.FOnPasswordChangeRequest.invoke(FOwner, FLastStr1, FLastStr2, FLastBool);
	}

	protected final void doKexInitReceivedSync()
	{
		FOwner.FOnKexInitReceived.invoke(FOwner, FLastList);
	}

	/**
	 * DNS key lookups of the forwarded connections (FLastStr1 host, FLastInt/FLastInt2 query
	 * class and algorithm, FLastObj the key record, FLastBool whether DNSSEC is needed).
	 */
	protected final void doDNSKeyNeeded()
	{
		TElDNSPublicKeyRecord[] key = {(TElDNSPublicKeyRecord) FLastObj};
		FOwner.triggerDNSKeyNeeded(FLastStr1, (short) FLastInt, (byte) FLastInt2, key, FLastBool);
		// The trigger may replace the record, so FLastObj takes back whatever it left in key[0].
		FLastObj = key[0];
	}

	protected final void doDNSKeyValidate()
	{
		FOwner.triggerDNSKeyValidate((TElDNSPublicKeyRecord) FLastObj, FLastBool);
	}

	protected final void doDNSError()
	{
		FOwner.FOnDNSError.invoke(FOwner, FLastInt);
	}

	protected final void doDNSResolve()
	{
		FOwner.triggerDNSResolve(FLastStr1, (TElDNSResourceRecordSet) FLastObj, FLastInt, (byte) FLastInt2);
	}

	@Override
	public void Destroy()
	{
		// The client is freed before the tunnel list it was given in setupClient.
		Object[] ref = {FClient};
		SBUtils.freeAndNil(ref);
		FClient = null;
		ref = new Object[] {FTunnelList};
		SBUtils.freeAndNil(ref);
		FTunnelList = null;
		super.Destroy();
	}
}
