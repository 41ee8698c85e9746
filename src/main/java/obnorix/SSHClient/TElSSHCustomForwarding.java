/*
 * Keeps the settings and lifecycle of an SSH client that carries forwarded tunnels over one
 * session thread. Algorithm flags and priorities, window sizes, authentication options and event
 * handlers are held in fields until open builds a session through createSession and starts it.
 * While FSession is non-null, several setters also push their value into the session's client, and
 * several getters read the live value back. close and Destroy tell the session to terminate, and
 * the component counts as inactive once onSessionTerminate sets FSession back to null. The
 * single-tunnel properties all act on the first entry of FTunnels, which is created on demand.
 */
package obnorix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDNSPublicKeyRecord;
import obnorix.Base.TElDNSResourceRecordSet;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDNSErrorEvent;
import obnorix.Base.TSBDNSKeyNeededEvent;
import obnorix.Base.TSBDNSKeyValidateEvent;
import obnorix.Base.TSBDNSResolveEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.SSHCommon.TElSSHCustomKeyStorage;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TSBSSHAuthOrder;
import obnorix.SSHCommon.TSSHAuthenticationAttemptEvent;
import obnorix.SSHCommon.TSSHAuthenticationFailedEvent;
import obnorix.SSHCommon.TSSHAuthenticationKeyboardEvent;
import obnorix.SSHCommon.TSSHAuthenticationStartEvent;
import obnorix.SSHCommon.TSSHBannerEvent;
import obnorix.SSHCommon.TSSHDataEvent;
import obnorix.SSHCommon.TSSHErrorEvent;
import obnorix.SSHCommon.TSSHKexInitReceivedEvent;
import obnorix.SSHCommon.TSSHKeyValidateEvent;
import obnorix.SSHCommon.TSSHPasswordChangeRequestEvent;
import obnorix.SSHCommon.TSSHPrivateKeyNeededEvent;
import obnorix.SSLClient.TElBaseSocketClient;

public class TElSSHCustomForwarding extends TElBaseSocketClient
{
	protected boolean FActive;
	int FAuthenticationTypes;
	protected TSBSSHCertAuthMode FCertAuthMode;
	String FClientHostname;
	String FClientUsername;
	protected short FCompressionAlgorithmCS;
	protected short FCompressionAlgorithmSC;
	int FCompressionLevel;
	TElCustomCryptoProviderManager FCryptoProviderManager;
	protected int FDefaultWindowSize;
	protected short FEncryptionAlgorithmCS;
	protected short FEncryptionAlgorithmSC;
	protected String FErrorString;
	boolean FForceCompression;
	protected TElSSHForwardingIntercept FIntercept;
	String FKbdIntInstruction;
	String FKbdIntName;
	protected short FKexAlgorithm;
	TElSSHCustomKeyStorage FKeyStorage;
	protected short FMacAlgorithmCS;
	protected short FMacAlgorithmSC;
	protected int FMaxSSHPacketSize;
	protected int FMinWindowSize;
	protected boolean FObfuscateHandshake;
	protected String FObfuscationPassword;
	protected boolean FOnCloseRaised;
	String FPassword;
	protected short FPublicKeyAlgorithm;
	protected TSBSSHAuthOrder FSSHAuthOrder;
	protected String FServerCloseReason;
	protected String FServerSoftwareName;
	/**
	 * The running session; non-null means active. open sets it, and in the shown code only
	 * onSessionTerminate resets it to null, which the blocking close waits for.
	 */
	protected TElSSHForwardingSession FSession;
	String FSoftwareName;
	TElSSHCustomKeyStorage FTrustedKeys;
	String FUsername;
	protected short FVersion;
	short FVersions;
	/**
	 * One enable flag per algorithm index. The accessors index these arrays directly, so valid
	 * indexes run from 0 to length minus one (0..36 for encryption), and setupSSHProperties
	 * enables every entry.
	 */
	boolean[] FEncryptionAlgorithms = new boolean[37];
	boolean[] FCompressionAlgorithms = new boolean[3];
	boolean[] FMacAlgorithms = new boolean[21];
	boolean[] FPublicKeyAlgorithms = new boolean[41];
	boolean[] FKexAlgorithms = new boolean[29];
	/**
	 * Priority per algorithm index, parallel to the enable arrays above; setupSSHProperties resets
	 * every entry to 0.
	 */
	int[] FEncryptionAlgorithmPriorities = new int[37];
	int[] FCompressionAlgorithmPriorities = new int[3];
	int[] FMACAlgorithmPriorities = new int[21];
	int[] FKexAlgorithmPriorities = new int[29];
	int[] FPublicKeyAlgorithmPriorities = new int[41];
	/**
	 * The event holders are allocated once and never replaced. The setOn... methods deep-copy a
	 * handler into them and the getOn... methods return copies, so method.code can be tested on
	 * these fields at any time without a null check.
	 */
	protected TSSHAuthenticationFailedEvent FOnAuthenticationFailed = new TSSHAuthenticationFailedEvent();
	protected TSSHAuthenticationKeyboardEvent FOnAuthenticationKeyboard = new TSSHAuthenticationKeyboardEvent();
	protected TNotifyEvent FOnAuthenticationSuccess = new TNotifyEvent();
	protected TSSHAuthenticationStartEvent FOnAuthenticationStart = new TSSHAuthenticationStartEvent();
	protected TSSHAuthenticationAttemptEvent FOnAuthenticationAttempt = new TSSHAuthenticationAttemptEvent();
	protected TSSHBannerEvent FOnBanner = new TSSHBannerEvent();
	protected TSSHKeyValidateEvent FOnKeyValidate = new TSSHKeyValidateEvent();
	protected TSSHDataEvent FOnDebugData = new TSSHDataEvent();
	protected TSBSSHConnectionEvent FOnConnectionOpen = new TSBSSHConnectionEvent();
	protected TSBSSHConnectionEvent FOnConnectionClose = new TSBSSHConnectionEvent();
	protected TSBSSHConnectionEvent FOnConnectionChange = new TSBSSHConnectionEvent();
	protected TSBSSHConnectionErrorEvent FOnConnectionError = new TSBSSHConnectionErrorEvent();
	protected TSBSSHConnectionEvent FOnConnectionWork = new TSBSSHConnectionEvent();
	protected TNotifyEvent FOnConnectionsRefresh = new TNotifyEvent();
	protected TSBSSHForwardingOpenEvent FOnOpen = new TSBSSHForwardingOpenEvent();
	protected TSBSSHForwardingCloseEvent FOnClose = new TSBSSHForwardingCloseEvent();
	protected TSSHPrivateKeyNeededEvent FOnPrivateKeyNeeded = new TSSHPrivateKeyNeededEvent();
	protected TSBSSHForwardingCiphersNegotiatedEvent FOnCiphersNegotiated = new TSBSSHForwardingCiphersNegotiatedEvent();
	protected TSBSSHTunnelOpenEvent FOnTunnelOpen = new TSBSSHTunnelOpenEvent();
	protected TSBSSHTunnelCloseEvent FOnTunnelClose = new TSBSSHTunnelCloseEvent();
	protected TSSHPasswordChangeRequestEvent FOnPasswordChangeRequest = new TSSHPasswordChangeRequestEvent();
	protected TSSHKexInitReceivedEvent FOnKexInitReceived = new TSSHKexInitReceivedEvent();
	protected TSBSSHBeforeConnectingEvent FOnBeforeConnecting = new TSBSSHBeforeConnectingEvent();
	protected TSSHErrorEvent FOnDNSError = new TSSHErrorEvent();
	protected boolean FSynchronizeGUI;
	protected TSBSSHForwardingPriority FPriority;
	protected int FSessionTimeout;
	protected boolean FAutoAdjustCiphers;
	boolean FAutoAdjustPriority;
	/**
	 * List of TElSSHForwardingTunnel objects owned by this component; removeTunnel and Destroy
	 * free them. Index 0 backs the single-tunnel properties such as DestHost and ForwardedPort.
	 */
	protected ArrayList FTunnels;
	boolean FCloseIfNoActiveTunnels;
	boolean FUseUTF8;
	boolean FRequestPasswordChange;
	protected int FKeepAlivePeriod;
	protected int FGlobalKeepAlivePeriod;
	/**
	 * Defaults to 1; setAuthAttempts also forwards a new value to a live session.
	 */
	int FAuthAttempts;
	/**
	 * Copied into the session's FFlushCachedData each time close is called.
	 */
	protected boolean FFlushCachedDataOnClose;
	/**
	 * Local priority per authentication type, indexed by the bit position of the type identifier
	 * (see getAuthTypePriority); it is given five entries in the constructor.
	 */
	protected int[] FAuthTypePriorities;
	/**
	 * Owned key object: cleared at each open, freed in Destroy, and returned as the same instance
	 * by getServerKey.
	 */
	TElSSHKey FServerKey;
	protected boolean FDestUseDNS;
	protected boolean FEstablishShellChannel;
	int FInactivityPeriod;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * setupSSHProperties runs before FAuthTypePriorities is allocated, so its priority reset loop
	 * finds a null array and does nothing during construction; the array is sized further down.
	 * initCustomProperties runs last, after every default here has been set.
	 */
	public TElSSHCustomForwarding() 
	{
		super();
		setupSSHProperties();
		FSynchronizeGUI = true;
		FPriority = TSBSSHForwardingPriority.sfpNormal;
		FSessionTimeout = 0;
		FAutoAdjustCiphers = false;
		FAutoAdjustPriority = true;
		// FPort is inherited from the base socket client; 22 is the standard SSH port.
		FPort = 22;
		FTunnels = new ArrayList();
		FCloseIfNoActiveTunnels = true;
		FUseUTF8 = false;
		FRequestPasswordChange = false;
		FKeepAlivePeriod = 0;
		FGlobalKeepAlivePeriod = 0;
		FAuthAttempts = 1;
		FFlushCachedDataOnClose = true;
		// Gives the table five entries, so identifiers whose highest set bit is at position 0 to 4
		// (for example 16, which maps to index 4) can be stored; an identifier of 32 maps to index
		// 5 and falls outside the table.
		FAuthTypePriorities = (int[]) system.fpc_setlength_dynarr_generic(FAuthTypePriorities, new int[5], false, true);
		FServerKey = new TElSSHKey();
		FDestUseDNS = false;
		FEstablishShellChannel = false;
		FInactivityPeriod = 0;
		initCustomProperties();
	}

	/**
	 * Order matters here. The session is closed first, and close waits for it to end, so no
	 * session work is still running when the tunnels and the server key are freed. super.Destroy
	 * runs last.
	 */
	@Override
	public void Destroy()
	{
		if (FSession != null)
		{
			close();
		}
		
		clearTunnels();
		// freeAndNil takes the reference in a one-element array so it can write a reference back.
		// The next line copies that value into the field, and the server key below is handled the
		// same way.
		Object[] tunnelsHolder = new Object[]{ FTunnels };SBUtils.freeAndNil(tunnelsHolder);
		FTunnels = (ArrayList)tunnelsHolder[0];
		Object[] serverKeyHolder = new Object[]{ FServerKey };SBUtils.freeAndNil(serverKeyHolder);
		FServerKey = (TElSSHKey)serverKeyHolder[0];
		super.Destroy();
	}

	/**
	 * Fails if a session already exists. It also fails if neither an OnKeyValidate handler nor a
	 * TrustedKeys storage is set, because the server host key would then have nothing to check it.
	 */
	@Override
	public void open()
	{
		if (FSession != null)
			throw new EElSSHForwardingError("Component is already connected");
		TSSHKeyValidateEvent keyValidateHandler;
		{
			// The handler is read through the base proc-var type and cast back; a null method.code
			// means no handler is assigned.
			FpcBaseProcVarType procVar;
			procVar = FOnKeyValidate;
			keyValidateHandler = (TSSHKeyValidateEvent) procVar;
		}
		if ( (keyValidateHandler.method.code == null) && (FTrustedKeys == null) )
			throw new EElSSHForwardingError("Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper certificate key code there." );
		publicMethodStart();
		try
		{
			// Clears the previous server key so that nothing from an earlier session remains
			// visible once the new session starts.
			FServerKey.clear();
			FSession = createSession();
			// With free-on-terminate set, this component never frees the session itself. It only
			// drops its reference when onSessionTerminate runs.
			FSession.setFreeOnTerminate(true);
			FSession.resume();
		}
		finally
		{
			publicMethodEnd();
		}
	}

	/**
	 * Blocking close. It passes the flush setting to the session, marks the close as both waited
	 * and requested, terminates the session, and then spins until FSession becomes null. With no
	 * session it does nothing.
	 */
	public final void close()
	{
		publicMethodStart();
		try
		{
			if (FSession != null)
			{
				/* close connection and wait until the session has ended */
				FSession.FFlushCachedData = FFlushCachedDataOnClose;
				FSession.FCloseWait = true;
				FSession.FCloseCalled = true;
				FSession.terminate();
				// The loop ends only when onSessionTerminate clears FSession; sleep(0) just yields
				// the thread between checks.
				while (FSession != null)
					SBThreading.sleep(0);
			}
		}
		finally
		{
			publicMethodEnd();
		}
	}

	/**
	 * With wait false, the session is only signalled, with FCloseWait false, and the call returns
	 * while the session may still be running. With wait true, this is the blocking close().
	 */
	@Override
	public void close(boolean wait)
	{
		if (!wait)
		{
			publicMethodStart();
			try
			{
				if (FSession != null)
				{
					/* set close flag and leave */
					FSession.FFlushCachedData = FFlushCachedDataOnClose;
					FSession.FCloseWait = wait;
					FSession.FCloseCalled = true;
					FSession.terminate();
				}
			}
			finally
			{
				publicMethodEnd();
			}
		}
		else
			close();
	}

	/**
	 * Does nothing when no session is running.
	 */
	public final void renegotiateCiphers()
	{
		publicMethodStart();
		try
		{
			if (FSession != null)
			{
				FSession.renegotiateCiphers();
			}
		}
		finally
		{
			publicMethodEnd();
		}
	}

	/**
	 * Hands the bytes from dataOfs for dataLen bytes to the session as a scheduled special
	 * message. It is skipped without error when no session exists.
	 */
	public final void sendIgnore(byte[] data, int dataOfs, int dataLen)
	{
		publicMethodStart();
		try
		{
			if (FSession != null)
				// 2 is the SSH_MSG_IGNORE message type
				FSession.scheduleSpecialMessage(2, data, dataOfs, dataLen);
		}
		finally
		{
			publicMethodEnd();
		}
	}

	// --------------------------------- event triggers --------------------------------
	protected final void doAuthenticationFailed(TObject Sender, int AuthTypes)
	{
		// Invokes OnAuthenticationFailed only when a handler is assigned. The Sender argument is
		// not passed on; the handler always receives this component as sender, with AuthTypes
		// unchanged.
		TSSHAuthenticationFailedEvent handler;
		{
			FpcBaseProcVarType procVar;
			procVar = FOnAuthenticationFailed;
			handler = (TSSHAuthenticationFailedEvent) procVar;
		}
		if (handler.method.code != null)
		{
			FOnAuthenticationFailed.invoke(this, AuthTypes);
		}
	}

	/**
	 * FSession must be non-null here, because the keyboard-interactive name and instruction are
	 * read from it.
	 */
	protected final void doAuthenticationKeyboard(TObject Sender, TElStringList Prompts, boolean[] Echo, TElStringList Responses)
	{
		// Builds a fresh array for the handler (length 0 when Echo is null), so the array the
		// handler receives is not the caller's Echo array.
		boolean[] echoCopy = new boolean[Echo != null ? Echo.length : 0];
		system.fpc_copy_shallow_array(Echo, echoCopy, -1, -1);
		// Caches the session's current name and instruction so that getKbdIntName and
		// getKbdIntInstruction return them while the handler runs.
		FKbdIntName = FSession.FKbdIntName;
		FKbdIntInstruction = FSession.FKbdIntInstruction;
		TSSHAuthenticationKeyboardEvent handler;
		{
			FpcBaseProcVarType procVar;
			procVar = FOnAuthenticationKeyboard;
			handler = (TSSHAuthenticationKeyboardEvent) procVar;
		}
		if (handler.method.code != null)
		{
			FOnAuthenticationKeyboard.invoke(this, Prompts, echoCopy, Responses);
		}
	}

	protected final void doAuthenticationSuccess(TObject Sender)
	{
		TNotifyEvent handler;
		{
			FpcBaseProcVarType procVar;
			procVar = FOnAuthenticationSuccess;
			handler = (TNotifyEvent) procVar;
		}
		if (handler.method.code != null)
		{
			FOnAuthenticationSuccess.invoke(this);
		}
	}

	/**
	 * With no handler, Accept is left exactly as the caller set it. doPrivateKeyNeeded is
	 * different: it accepts by default.
	 */
	protected final void doKeyValidate(TObject Sender, TElSSHKey NewHostKey, TSBBoolean Accept)
	{
		TSSHKeyValidateEvent handler;
		{
			FpcBaseProcVarType procVar;
			procVar = FOnKeyValidate;
			handler = (TSSHKeyValidateEvent) procVar;
		}
		if (handler.method.code != null)
		{
			FOnKeyValidate.invoke(this, NewHostKey, Accept);
		}
	}

	protected final void doBanner(TObject Sender, byte[] Banner, byte[] Language)
	{
		TSSHBannerEvent handler;
		{
			FpcBaseProcVarType procVar;
			procVar = FOnBanner;
			handler = (TSSHBannerEvent) procVar;
		}
		if (handler.method.code != null)
		{
			FOnBanner.invoke(this, Banner, Language);
		}
	}

	/**
	 * Without a handler, a true value is deep-copied into the caller's Accept object, so the key
	 * is accepted. With a handler, the handler decides.
	 */
	protected final void doPrivateKeyNeeded(TObject Sender, TElSSHKey Key, TSBBoolean Accept)
	{
		TSSHPrivateKeyNeededEvent handler;
		{
			FpcBaseProcVarType procVar;
			procVar = FOnPrivateKeyNeeded;
			handler = (TSSHPrivateKeyNeededEvent) procVar;
		}
		if (handler.method.code == null)
		{
			TSBBoolean.assign(true).fpcDeepCopy(Accept);
		}
		else
		{
			FOnPrivateKeyNeeded.invoke(this, Key, Accept);
		}
	}

	/**
	 * Index & 0xffff reads the short as unsigned. A value of -1 therefore becomes 65535 and throws
	 * ArrayIndexOutOfBoundsException instead of indexing from the end. Valid indexes are 0..36.
	 */
	public final boolean getEncryptionAlgorithm(short Index)
	{
		return FEncryptionAlgorithms[Index & 0xffff];
	}

	public final void setEncryptionAlgorithm(short Index, boolean Value)
	{
		FEncryptionAlgorithms[Index & 0xffff] = Value;
	}

	/**
	 * The same unsigned indexing applies; valid indexes are 0..2.
	 */
	public final boolean getCompressionAlgorithm(short Index)
	{
		return FCompressionAlgorithms[Index & 0xffff];
	}

	public final void setCompressionAlgorithm(short Index, boolean Value)
	{
		FCompressionAlgorithms[Index & 0xffff] = Value;
	}

	/**
	 * The same unsigned indexing applies; valid indexes are 0..20.
	 */
	public final boolean getMACAlgorithm(short Index)
	{
		return FMacAlgorithms[Index & 0xffff];
	}

	public final void setMACAlgorithm(short Index, boolean Value)
	{
		FMacAlgorithms[Index & 0xffff] = Value;
	}

	/**
	 * The same unsigned indexing applies; valid indexes are 0..28.
	 */
	public final boolean getKexAlgorithm(short Index)
	{
		return FKexAlgorithms[Index & 0xffff];
	}

	public final void setKexAlgorithm(short Index, boolean Value)
	{
		FKexAlgorithms[Index & 0xffff] = Value;
	}

	/**
	 * The same unsigned indexing applies; valid indexes are 0..40.
	 */
	public final boolean getPublicKeyAlgorithm(short Index)
	{
		return FPublicKeyAlgorithms[Index & 0xffff];
	}

	public final void setPublicKeyAlgorithm(short Index, boolean Value)
	{
		FPublicKeyAlgorithms[Index & 0xffff] = Value;
	}

	/**
	 * Each do-while starts at -1 and increments before use, so it covers indexes 0 through its
	 * stop value inclusive. Each stop value is its array's length minus one: 36 for the 37
	 * encryption entries, 2, 20, 40 and 28. Every algorithm ends up enabled with priority 0.
	 */
	protected final void setupSSHProperties()
	{
		int i = 0;
		i = -1;
		do
		{
			i++;
			setEncryptionAlgorithm((short)(i), true);
			setEncryptionAlgorithmPriority((short)(i), 0);
		}
		while (!((i == 36)));
		i = -1;
		do
		{
			i++;
			setCompressionAlgorithm((short)(i), true);
			setCompressionAlgorithmPriority((short)(i), 0);
		}
		while (!((i == 2)));
		i = -1;
		do
		{
			i++;
			setMACAlgorithm((short)(i), true);
			setMACAlgorithmPriority((short)(i), 0);
		}
		while (!((i == 20)));
		i = -1;
		do
		{
			i++;
			setPublicKeyAlgorithm((short)(i), true);
			setPublicKeyAlgorithmPriority((short)(i), 0);
		}
		while (!((i == 40)));
		i = -1;
		do
		{
			i++;
			setKexAlgorithm((short)(i), true);
			setKexAlgorithmPriority((short)(i), 0);
		}
		while (!((i == 28)));
		// default set of authentication type flags
		FAuthenticationTypes = 22;
		FSoftwareName = "ObnoRix";
		FVersions = 2;
		FSSHAuthOrder = TSBSSHAuthOrder.aoDefault;
		/* authentication type priorities */
		{
			i = -1;
			// a is the last index. While the array is still null, as during construction, a is -1
			// and the loop is skipped.
			int a = ((FAuthTypePriorities != null ? FAuthTypePriorities.length : 0) - 1);
			if (a >= 0)
			{
				do
				{
					i++;
					FAuthTypePriorities[i] = 0;
				}
				while (!((a <= i)));
			}
		}
		/* forwarding properties */
		FMinWindowSize = 2048;
		// Default windows are 2048 minimum and 2048000 by default; the maximum packet size is
		// 262144, which is 256 × 1024.
		FDefaultWindowSize = 2048000;
		FMaxSSHPacketSize = 262144;
		FCertAuthMode = TSBSSHCertAuthMode.camAuto;
		FObfuscateHandshake = false;
		FObfuscationPassword = "";
	}

	/**
	 * With a session, returns entry i of the session's connection list. Without one it always
	 * throws and quotes the index, which matches getConnectionCount returning 0 in that case.
	 */
	protected final TElSSHForwardedConnection getConnection(int i)
	{
		if (FSession != null)
			return (TElSSHForwardedConnection)(FSession.FConnections.getItem(i));
		else
			throw new EElSSHForwardingError(SBStrUtils.format("Index out of bounds (%d)", new Object[]{ i }));
	}

	protected final int getConnectionCount()
	{
		if (FSession != null)
			return (FSession).FConnections.getCount();
		else
			return 0;
	}

	/**
	 * The priority getters and setters use the same unsigned index rule and the same valid ranges
	 * as the enable flags.
	 */
	public final int getEncryptionAlgorithmPriority(short Algorithm)
	{
		return FEncryptionAlgorithmPriorities[Algorithm & 0xffff];
	}

	public final int getCompressionAlgorithmPriority(short Algorithm)
	{
		return FCompressionAlgorithmPriorities[Algorithm & 0xffff];
	}

	public final int getMACAlgorithmPriority(short Algorithm)
	{
		return FMACAlgorithmPriorities[Algorithm & 0xffff];
	}

	/**
	 * The value is only stored; Priority is not range-checked here.
	 */
	public final void setEncryptionAlgorithmPriority(short Algorithm, int Priority)
	{
		FEncryptionAlgorithmPriorities[Algorithm & 0xffff] = Priority;
	}

	public final void setCompressionAlgorithmPriority(short Algorithm, int Priority)
	{
		FCompressionAlgorithmPriorities[Algorithm & 0xffff] = Priority;
	}

	public final void setMACAlgorithmPriority(short Algorithm, int Priority)
	{
		FMACAlgorithmPriorities[Algorithm & 0xffff] = Priority;
	}

	public final int getKexAlgorithmPriority(short Algorithm)
	{
		return FKexAlgorithmPriorities[Algorithm & 0xffff];
	}

	public final void setKexAlgorithmPriority(short Algorithm, int Priority)
	{
		FKexAlgorithmPriorities[Algorithm & 0xffff] = Priority;
	}

	public final int getPublicKeyAlgorithmPriority(short Algorithm)
	{
		return FPublicKeyAlgorithmPriorities[Algorithm & 0xffff];
	}

	public final void setPublicKeyAlgorithmPriority(short Algorithm, int Priority)
	{
		FPublicKeyAlgorithmPriorities[Algorithm & 0xffff] = Priority;
	}

	/**
	 * Unlike the single-tunnel accessors below, this does not create a tunnel when the list is
	 * empty.
	 */
	public final TElSSHForwardingTunnel getTunnel(int Index)
	{
		return (TElSSHForwardingTunnel)(FTunnels.getItem(Index));
	}

	public final int getTunnelCount()
	{
		return FTunnels.getCount();
	}

	/**
	 * Each single-tunnel accessor acts on tunnel 0 and first adds one if the list is empty. Even a
	 * getter such as getDestHost therefore raises getTunnelCount from 0 to 1.
	 */
	public final void setDestHost(String Value)
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setDestHost(Value);
	}

	public final String getDestHost()
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getDestHost();
	}

	public final void setDestPort(int Value)
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setDestPort(Value);
	}

	public final int getDestPort()
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getDestPort();
	}

	protected boolean getDestUseIPv6()
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getDestUseIPv6();
	}

	/**
	 * Returns the tunnel's getUsingIPv6, the same value that getForwardedUsingIPv6 returns.
	 */
	protected boolean getDestUsingIPv6()
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getUsingIPv6();
	}

	protected void setDestUseIPv6(boolean Value)
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setDestUseIPv6(Value);
	}

	public final void setForwardedHost(String Value)
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setForwardedHost(Value);
	}

	public final String getForwardedHost()
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getForwardedHost();
	}

	public final void setForwardedPort(int Value)
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setForwardedPort(Value);
	}

	public final int getForwardedPort()
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getForwardedPort();
	}

	protected boolean getForwardedUseIPv6()
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getForwardedUseIPv6();
	}

	protected boolean getForwardedUsingIPv6()
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getUsingIPv6();
	}

	protected void setForwardedUseIPv6(boolean Value)
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setForwardedUseIPv6(Value);
	}

	/**
	 * On an empty list this also creates tunnel 0 and reports that new tunnel's bound port.
	 */
	public final int getBoundPort()
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getBoundPort();
	}

	public final int getSocketReadBufSize()
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getSocketReadBufSize();
	}

	public final void setSocketReadBufSize(int Value)
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setSocketReadBufSize(Value);
	}

	public final int getSocketWriteBufSize()
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getSocketWriteBufSize();
	}

	public final void setSocketWriteBufSize(int Value)
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setSocketWriteBufSize(Value);
	}

	public final int getMaxCacheSize()
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getMaxCacheSize();
	}

	public final void setMaxCacheSize(int Value)
	{
		if (FTunnels.getCount() == 0)
		{
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}
		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setMaxCacheSize(Value);
	}

	/**
	 * Returns the index that add_2 gives the new tunnel. FAutoOpen is true when the tunnel is
	 * added before open and false when it is added to a running session.
	 */
	public final int addTunnel()
	{
		int result = 0;
		publicMethodStart();
		try
		{
			result = FTunnels.add_2(new TElSSHForwardingTunnel(this));
			if (FSession == null)
				((TElSSHForwardingTunnel)(FTunnels.getItem(result))).FAutoOpen = true;
			else
				((TElSSHForwardingTunnel)(FTunnels.getItem(result))).FAutoOpen = false;
		}
		finally
		{
			publicMethodEnd();
		}
		return result;
	}

	/**
	 * An active tunnel is closed before it is detached and freed. References that callers still
	 * hold to it become invalid afterwards.
	 */
	public final void removeTunnel(int i)
	{
		publicMethodStart();
		try
		{
			TElSSHForwardingTunnel t = (TElSSHForwardingTunnel)(FTunnels.getItem(i));
			if (t.getActive())
			{
				t.close();
			}
			FTunnels.removeAt(i);
			Object[] tunnelHolder = new Object[]{ t };SBUtils.freeAndNil(tunnelHolder);
			t = (TElSSHForwardingTunnel)tunnelHolder[0];
		}
		finally
		{
			publicMethodEnd();
		}
	}

	/**
	 * Always removes index 0 until the list is empty, since each removal shifts the remaining
	 * tunnels down. removeTunnel closes and frees each one.
	 */
	public final void clearTunnels()
	{
		while ( getTunnelCount() > 0 )
			removeTunnel(0);
	}

	public final void setAuthAttempts(int value)
	{
		FAuthAttempts = value;
		if (FSession != null)
			FSession.setAuthAttempts(value);
	}

	/**
	 * With a session, the client's value is returned. Otherwise the local table is used, indexed
	 * by the position of the highest set bit: 8 shifts 8→4→2→1, giving index 3. 0, 1 and negative
	 * values all give index 0, and an index past the table returns 0.
	 */
	public final int getAuthTypePriority(int IdentifierValue)
	{
		int result = 0;
		if (FSession != null)
			result = FSession.FClient.getAuthTypePriority(IdentifierValue);
		else
		{
			int idIndex = 0;
			
			int n2 = IdentifierValue;
			while (n2 > 1)
			{
				n2 >>>= 1;
				idIndex++;
			}
			if ((FAuthTypePriorities != null ? FAuthTypePriorities.length : 0) <= idIndex)
				return result;
			result = FAuthTypePriorities[idIndex];
		}
		return result;
	}

	/**
	 * Pushes the value to a live client if there is one, and always updates the local table so the
	 * value survives after the session ends. An identifier whose index exceeds the table, such as
	 * 32 (index 5), is not stored locally.
	 */
	public final void setAuthTypePriority(int IdentifierValue, int Value)
	{
		if (FSession != null)
			FSession.FClient.setAuthTypePriorities(IdentifierValue, Value);
		/* store the priority locally as well */
		int idIndex = 0;
		int n2 = IdentifierValue;
		while (n2 > 1)
		{
			n2 >>>= 1;
			idIndex++;
		}
		if ((FAuthTypePriorities != null ? FAuthTypePriorities.length : 0) > idIndex)
			FAuthTypePriorities[idIndex] = Value;
	}

	/**
	 * Reads only the local table, even while a session runs, using the same bit-position index as
	 * getAuthTypePriority.
	 */
	public final int getAuthTypePrioritiesInt(int IdentifierValue)
	{
		int result;
		
		result = 0;
		int idIndex = 0;
		int n2 = IdentifierValue;
		while (n2 > 1)
		{
			n2 >>>= 1;
			idIndex++;
		}
		if ((FAuthTypePriorities != null ? FAuthTypePriorities.length : 0) <= idIndex)
			return result;
		result = FAuthTypePriorities[idIndex];
		return result;
	}

	/**
	 * Stored locally, and also forwarded to the client while a session runs.
	 */
	public final void setSSHAuthOrder(TSBSSHAuthOrder value)
	{
		FSSHAuthOrder = value;
		if (FSession != null)
			FSession.FClient.setSSHAuthOrder(FSSHAuthOrder);
	}

	/**
	 * Acts only when the reference changes; it is stored as given and also handed to a live
	 * client.
	 */
	public final void setTrustedKeys(TElSSHCustomKeyStorage Value)
	{
		if (FTrustedKeys != Value)
		{
			FTrustedKeys = Value;
			if (FSession != null)
				FSession.FClient.setTrustedKeys(FTrustedKeys);
		}
	}

	public final void setCryptoProviderManager(TElCustomCryptoProviderManager Value)
	{
		if (FCryptoProviderManager != Value)
		{
			FCryptoProviderManager = Value;
			if (FSession != null)
				FSession.FClient.setCryptoProviderManager(FCryptoProviderManager);
		}
	}

	/**
	 * While a session runs, this refreshes the cached field from the client. After close it
	 * returns the last value read from the session, which may differ from the one last set. The
	 * getters below for the minimum window, the packet size and the cert auth mode work the same
	 * way.
	 */
	public final int getDefaultWindowSize()
	{
		if (FSession != null)
			FDefaultWindowSize = FSession.FClient.getDefaultWindowSize();
		return FDefaultWindowSize;
	}

	public final void setDefaultWindowSize(int value)
	{
		FDefaultWindowSize = value;
		if (FSession != null)
			FSession.FClient.setDefaultWindowSize(FDefaultWindowSize);
	}

	public final int getMinWindowSize()
	{
		if (FSession != null)
			FMinWindowSize = FSession.FClient.getMinWindowSize();
		return FMinWindowSize;
	}

	public final void setMinWindowSize(int value)
	{
		FMinWindowSize = value;
		if (FSession != null)
			FSession.FClient.setMinWindowSize(FMinWindowSize);
	}

	public final int getMaxSSHPacketSize()
	{
		if (FSession != null)
			FMaxSSHPacketSize = FSession.FClient.getMaxSSHPacketSize();
		return FMaxSSHPacketSize;
	}

	public final void setMaxSSHPacketSize(int value)
	{
		FMaxSSHPacketSize = value;
		if (FSession != null)
			FSession.FClient.setMaxSSHPacketSize(FMaxSSHPacketSize);
	}

	public final TSBSSHCertAuthMode getCertAuthMode()
	{
		TSBSSHCertAuthMode result = TSBSSHCertAuthMode.camAuto;
		if (FSession != null)
			FCertAuthMode = FSession.FClient.getCertAuthMode();
		return FCertAuthMode;
	}

	public final void setCertAuthMode(TSBSSHCertAuthMode value)
	{
		FCertAuthMode = value;
		if (FSession != null)
			FSession.FClient.setCertAuthMode(FCertAuthMode);
	}

	/**
	 * Returns 0 when no session exists; the counters come only from the live client.
	 */
	public final long getTotalBytesSent()
	{
		long result = 0;
		if (FSession != null)
			result = FSession.FClient.getTotalBytesSent();
		return result;
	}

	public final long getTotalBytesReceived()
	{
		long result = 0;
		if (FSession != null)
			result = FSession.FClient.getTotalBytesReceived();
		return result;
	}

	/**
	 * FKnockedToOpen records that an opening knock was sent. knockClose therefore sends a closing
	 * knock (second argument true) only after a matching knockOpen, and then clears the flag.
	 */
	protected final void knockOpen(String KnockTarget)
	{
		if (FPortKnock != null)
		{
			FKnockedToOpen = true;
			FPortKnock.knock(KnockTarget, false);
		}
	}

	protected final void knockClose(String KnockTarget)
	{
		if (FKnockedToOpen && (FPortKnock != null))
		{
			FPortKnock.knock(KnockTarget, true);
			FKnockedToOpen = false;
		}
	}

	/**
	 * Unlike the do... methods, this invokes the handler without checking method.code first;
	 * onErrorAssigned lets callers make that check.
	 */
	protected final void triggerOnError(int ErrorCode, boolean Fatal, boolean Remote)
	{
		TSBErrorEvent handler;
		{
			FpcBaseProcVarType procVar;
			procVar = FOnError;
			handler = (TSBErrorEvent) procVar;
		}
		handler.invoke(this, ErrorCode, Fatal, Remote);
	}

	/**
	 * PublicKey is an in/out one-element array. Its element is passed to the handler in a fresh
	 * holder, and whatever the handler leaves there is copied back into PublicKey[0].
	 */
	protected final void triggerDNSKeyNeeded(String FQDN, short Class, byte Algorithm, TElDNSPublicKeyRecord[] PublicKey, TSBBoolean Accept)
	{
		TSBDNSKeyNeededEvent handler;
		{
			FpcBaseProcVarType procVar;
			procVar = FOnDNSKeyNeeded;
			handler = (TSBDNSKeyNeededEvent) procVar;
		}
		TElDNSPublicKeyRecord[] publicKeyHolder;
		publicKeyHolder = new TElDNSPublicKeyRecord[]{ PublicKey[0] };
		handler.invoke(this, FQDN, (short)((Class & 0xffff)), (byte)((Algorithm & 0xff)), publicKeyHolder, Accept);
		PublicKey[0] = publicKeyHolder[0];
	}

	protected final void triggerDNSKeyValidate(TElDNSPublicKeyRecord PublicKey, TSBBoolean Accept)
	{
		TSBDNSKeyValidateEvent handler;
		{
			FpcBaseProcVarType procVar;
			procVar = FOnDNSKeyValidate;
			handler = (TSBDNSKeyValidateEvent) procVar;
		}
		handler.invoke(this, PublicKey, Accept);
	}

	protected final void triggerDNSResolve(String FQDN, TElDNSResourceRecordSet Records, int Flags, byte Status)
	{
		TSBDNSResolveEvent handler;
		{
			FpcBaseProcVarType procVar;
			procVar = FOnDNSResolve;
			handler = (TSBDNSResolveEvent) procVar;
		}
		handler.invoke(this, FQDN, Records, Flags, (byte)((Status & 0xff)));
	}

	// --------------------------------- }}} event triggers ------------------------------
	protected final boolean onErrorAssigned()
	{
		// True when OnError has a handler; the three DNS variants below answer the same question
		// for their own events.
		FpcBaseProcVarType handler;
		{
			FpcBaseProcVarType procVar;
			procVar = FOnError;
			handler = (TSBErrorEvent) procVar;
		}
		return handler.method.code != null;
	}

	protected final boolean onDNSKeyNeededAssigned()
	{
		FpcBaseProcVarType handler;
		{
			FpcBaseProcVarType procVar;
			procVar = FOnDNSKeyNeeded;
			handler = (TSBDNSKeyNeededEvent) procVar;
		}
		return handler.method.code != null;
	}

	protected final boolean onDNSKeyValidateAssigned()
	{
		FpcBaseProcVarType handler;
		{
			FpcBaseProcVarType procVar;
			procVar = FOnDNSKeyValidate;
			handler = (TSBDNSKeyValidateEvent) procVar;
		}
		return handler.method.code != null;
	}

	protected final boolean onDNSResolveAssigned()
	{
		FpcBaseProcVarType handler;
		{
			FpcBaseProcVarType procVar;
			procVar = FOnDNSResolve;
			handler = (TSBDNSResolveEvent) procVar;
		}
		return handler.method.code != null;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Factory that open calls to build the session; this base version returns null.
	 */
	protected TElSSHForwardingSession createSession()
	{
		return null;
	}

	// ----------------------------- property reader & writer --------------------------
	@Override
	public boolean getActive()
	{
		// Active exactly while a session is referenced. Requesting a close does not change this;
		// only onSessionTerminate does.
		return FSession != null;
	}

	public int getAuthAttempts()
	{
		return FAuthAttempts;
	}

	public int getAuthenticationTypes()
	{
		return FAuthenticationTypes;
	}

	public boolean getAutoAdjustCiphers()
	{
		return FAutoAdjustCiphers;
	}

	public boolean getAutoAdjustPriority()
	{
		return FAutoAdjustPriority;
	}

	public String getClientHostname()
	{
		return FClientHostname;
	}

	public String getClientUsername()
	{
		return FClientUsername;
	}

	public boolean getCloseIfNoActiveTunnels()
	{
		return FCloseIfNoActiveTunnels;
	}

	public short getCompressionAlgorithmClientToServer()
	{
		return FCompressionAlgorithmCS;
	}

	public short getCompressionAlgorithmServerToClient()
	{
		return FCompressionAlgorithmSC;
	}

	public int getCompressionLevel()
	{
		return FCompressionLevel;
	}

	/**
	 * Alias for getConnection, with the same throw when there is no session.
	 */
	protected final TElSSHForwardedConnection getConnections(int i)
	{
		return getConnection(i);
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public short getEncryptionAlgorithmClientToServer()
	{
		return FEncryptionAlgorithmCS;
	}

	public short getEncryptionAlgorithmServerToClient()
	{
		return FEncryptionAlgorithmSC;
	}

	public boolean getEstablishShellChannel()
	{
		return FEstablishShellChannel;
	}

	public boolean getFlushCachedDataOnClose()
	{
		return FFlushCachedDataOnClose;
	}

	public boolean getForceCompression()
	{
		return FForceCompression;
	}

	public int getGlobalKeepAlivePeriod()
	{
		return FGlobalKeepAlivePeriod;
	}

	public int getInactivityPeriod()
	{
		return FInactivityPeriod;
	}

	public TElSSHForwardingIntercept getIntercept()
	{
		return FIntercept;
	}

	public String getKbdIntInstruction()
	{
		return FKbdIntInstruction;
	}

	public String getKbdIntName()
	{
		return FKbdIntName;
	}

	public int getKeepAlivePeriod()
	{
		return FKeepAlivePeriod;
	}

	public final short getKexAlgorithm()
	{
		return FKexAlgorithm;
	}

	public final TElSSHCustomKeyStorage getKeyStorage()
	{
		return FKeyStorage;
	}

	public short getMacAlgorithmClientToServer()
	{
		return FMacAlgorithmCS;
	}

	public short getMacAlgorithmServerToClient()
	{
		return FMacAlgorithmSC;
	}

	public boolean getObfuscateHandshake()
	{
		return FObfuscateHandshake;
	}

	public String getObfuscationPassword()
	{
		return FObfuscationPassword;
	}

	/**
	 * Returns a copy, so changing the returned object does not change the assigned handler; use
	 * setOnAuthenticationAttempt for that. The other event getters behave the same way.
	 */
	public TSSHAuthenticationAttemptEvent getOnAuthenticationAttempt()
	{
		TSSHAuthenticationAttemptEvent result = new TSSHAuthenticationAttemptEvent();
		FOnAuthenticationAttempt.fpcDeepCopy(result);
		return result;
	}

	public TSSHAuthenticationFailedEvent getOnAuthenticationFailed()
	{
		TSSHAuthenticationFailedEvent result = new TSSHAuthenticationFailedEvent();
		FOnAuthenticationFailed.fpcDeepCopy(result);
		return result;
	}

	public TSSHAuthenticationKeyboardEvent getOnAuthenticationKeyboard()
	{
		TSSHAuthenticationKeyboardEvent result = new TSSHAuthenticationKeyboardEvent();
		FOnAuthenticationKeyboard.fpcDeepCopy(result);
		return result;
	}

	public TSSHAuthenticationStartEvent getOnAuthenticationStart()
	{
		TSSHAuthenticationStartEvent result = new TSSHAuthenticationStartEvent();
		FOnAuthenticationStart.fpcDeepCopy(result);
		return result;
	}

	public TNotifyEvent getOnAuthenticationSuccess()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnAuthenticationSuccess.fpcDeepCopy(result);
		return result;
	}

	public TSSHBannerEvent getOnBanner()
	{
		TSSHBannerEvent result = new TSSHBannerEvent();
		FOnBanner.fpcDeepCopy(result);
		return result;
	}

	public TSBSSHBeforeConnectingEvent getOnBeforeConnecting()
	{
		TSBSSHBeforeConnectingEvent result = new TSBSSHBeforeConnectingEvent();
		FOnBeforeConnecting.fpcDeepCopy(result);
		return result;
	}

	public TSBSSHForwardingCiphersNegotiatedEvent getOnCiphersNegotiated()
	{
		TSBSSHForwardingCiphersNegotiatedEvent result = new TSBSSHForwardingCiphersNegotiatedEvent();
		FOnCiphersNegotiated.fpcDeepCopy(result);
		return result;
	}

	public TSBSSHForwardingCloseEvent getOnClose()
	{
		TSBSSHForwardingCloseEvent result = new TSBSSHForwardingCloseEvent();
		FOnClose.fpcDeepCopy(result);
		return result;
	}

	public TSBSSHConnectionEvent getOnConnectionChange()
	{
		TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
		FOnConnectionChange.fpcDeepCopy(result);
		return result;
	}

	public TSBSSHConnectionEvent getOnConnectionClose()
	{
		TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
		FOnConnectionClose.fpcDeepCopy(result);
		return result;
	}

	public TSBSSHConnectionErrorEvent getOnConnectionError()
	{
		TSBSSHConnectionErrorEvent result = new TSBSSHConnectionErrorEvent();
		FOnConnectionError.fpcDeepCopy(result);
		return result;
	}

	public TSBSSHConnectionEvent getOnConnectionOpen()
	{
		TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
		FOnConnectionOpen.fpcDeepCopy(result);
		return result;
	}

	public TSBSSHConnectionEvent getOnConnectionWork()
	{
		TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
		FOnConnectionWork.fpcDeepCopy(result);
		return result;
	}

	protected TNotifyEvent getOnConnectionsRefresh()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnConnectionsRefresh.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Copies the base class's handler rather than reading FOnDNSError; setOnDNSError likewise
	 * passes straight to the base class.
	 */
	@Override
	public TSBDNSErrorEvent getOnDNSError()
	{
		TSBDNSErrorEvent result = new TSBDNSErrorEvent();
		super.getOnDNSError().fpcDeepCopy(result);
		return result;
	}

	public TSSHDataEvent getOnDebugData()
	{
		TSSHDataEvent result = new TSSHDataEvent();
		FOnDebugData.fpcDeepCopy(result);
		return result;
	}

	public TSSHKexInitReceivedEvent getOnKexInitReceived()
	{
		TSSHKexInitReceivedEvent result = new TSSHKexInitReceivedEvent();
		FOnKexInitReceived.fpcDeepCopy(result);
		return result;
	}

	public TSSHKeyValidateEvent getOnKeyValidate()
	{
		TSSHKeyValidateEvent result = new TSSHKeyValidateEvent();
		FOnKeyValidate.fpcDeepCopy(result);
		return result;
	}

	public TSBSSHForwardingOpenEvent getOnOpen()
	{
		TSBSSHForwardingOpenEvent result = new TSBSSHForwardingOpenEvent();
		FOnOpen.fpcDeepCopy(result);
		return result;
	}

	public TSSHPasswordChangeRequestEvent getOnPasswordChangeRequest()
	{
		TSSHPasswordChangeRequestEvent result = new TSSHPasswordChangeRequestEvent();
		FOnPasswordChangeRequest.fpcDeepCopy(result);
		return result;
	}

	public TSSHPrivateKeyNeededEvent getOnPrivateKeyNeeded()
	{
		TSSHPrivateKeyNeededEvent result = new TSSHPrivateKeyNeededEvent();
		FOnPrivateKeyNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBSSHTunnelCloseEvent getOnTunnelClose()
	{
		TSBSSHTunnelCloseEvent result = new TSBSSHTunnelCloseEvent();
		FOnTunnelClose.fpcDeepCopy(result);
		return result;
	}

	public TSBSSHTunnelOpenEvent getOnTunnelOpen()
	{
		TSBSSHTunnelOpenEvent result = new TSBSSHTunnelOpenEvent();
		FOnTunnelOpen.fpcDeepCopy(result);
		return result;
	}

	public String getPassword()
	{
		return FPassword;
	}

	public TSBSSHForwardingPriority getPriority()
	{
		TSBSSHForwardingPriority result = TSBSSHForwardingPriority.sfpLow;
		return FPriority;
	}

	public final short getPublicKeyAlgorithm()
	{
		return FPublicKeyAlgorithm;
	}

	public boolean getRequestPasswordChange()
	{
		return FRequestPasswordChange;
	}

	public TSBSSHAuthOrder getSSHAuthOrder()
	{
		TSBSSHAuthOrder result = TSBSSHAuthOrder.aoDefault;
		return FSSHAuthOrder;
	}

	public String getServerCloseReason()
	{
		return FServerCloseReason;
	}

	/**
	 * Returns the owned instance itself. It is cleared at the next open and freed in Destroy, so
	 * callers that need the key longer must copy it.
	 */
	public TElSSHKey getServerKey()
	{
		return FServerKey;
	}

	public String getServerSoftwareName()
	{
		return FServerSoftwareName;
	}

	public int getSessionTimeout()
	{
		return FSessionTimeout;
	}

	public String getSoftwareName()
	{
		return FSoftwareName;
	}

	public boolean getSynchronizeGUI()
	{
		return FSynchronizeGUI;
	}

	public TElSSHCustomKeyStorage getTrustedKeys()
	{
		return FTrustedKeys;
	}

	public final TElSSHForwardingTunnel getTunnels(int i)
	{
		return getTunnel(i);
	}

	public boolean getUseUTF8()
	{
		return FUseUTF8;
	}

	public String getUsername()
	{
		return FUsername;
	}

	public short getVersion()
	{
		return FVersion;
	}

	public short getVersions()
	{
		return FVersions;
	}

	// ----------------------------- {{{ property reader & writer --------------------------
	protected void initCustomProperties()
	{
	}

	/**
	 * Clearing FSession ends the wait loop in close and makes getActive false. It does not free
	 * the session object.
	 */
	protected final void onSessionTerminate(TObject Sender)
	{
		FSession = null;
	}

	protected final void publicMethodEnd()
	{
	}

	protected final void publicMethodStart()
	{
	}

	/**
	 * Stored only. Unlike setAuthAttempts or setDefaultWindowSize, this and the plain setters
	 * below are not pushed into a running session.
	 */
	public void setAuthenticationTypes(int Value)
	{
		FAuthenticationTypes = Value;
	}

	public void setAutoAdjustCiphers(boolean Value)
	{
		FAutoAdjustCiphers = Value;
	}

	public void setAutoAdjustPriority(boolean Value)
	{
		FAutoAdjustPriority = Value;
	}

	public void setClientHostname(String Value)
	{
		FClientHostname = Value;
	}

	public void setClientUsername(String Value)
	{
		FClientUsername = Value;
	}

	public void setCloseIfNoActiveTunnels(boolean Value)
	{
		FCloseIfNoActiveTunnels = Value;
	}

	public void setCompressionLevel(int Value)
	{
		FCompressionLevel = Value;
	}

	public void setEstablishShellChannel(boolean Value)
	{
		FEstablishShellChannel = Value;
	}

	public void setFlushCachedDataOnClose(boolean Value)
	{
		FFlushCachedDataOnClose = Value;
	}

	public void setForceCompression(boolean Value)
	{
		FForceCompression = Value;
	}

	public void setGlobalKeepAlivePeriod(int Value)
	{
		FGlobalKeepAlivePeriod = Value;
	}

	public void setInactivityPeriod(int Value)
	{
		FInactivityPeriod = Value;
	}

	public final void setIntercept(TElSSHForwardingIntercept Value)
	{
		if (FIntercept != Value)
		{
			FIntercept = Value;
		}
	}

	public void setKeepAlivePeriod(int Value)
	{
		FKeepAlivePeriod = Value;
	}

	public final void setKeyStorage(TElSSHCustomKeyStorage Value)
	{
		FKeyStorage = Value;
	}

	public void setObfuscateHandshake(boolean Value)
	{
		FObfuscateHandshake = Value;
	}

	public void setObfuscationPassword(String Value)
	{
		FObfuscationPassword = Value;
	}

	/**
	 * Copies the handler into the existing field object instead of replacing it. The field
	 * therefore stays non-null, and later changes to Value do not affect it. The other event
	 * setters here work the same way, except setOnDNSError.
	 */
	public void setOnAuthenticationAttempt(TSSHAuthenticationAttemptEvent Value)
	{
		Value.fpcDeepCopy(FOnAuthenticationAttempt);
	}

	public void setOnAuthenticationFailed(TSSHAuthenticationFailedEvent Value)
	{
		Value.fpcDeepCopy(FOnAuthenticationFailed);
	}

	public void setOnAuthenticationKeyboard(TSSHAuthenticationKeyboardEvent Value)
	{
		Value.fpcDeepCopy(FOnAuthenticationKeyboard);
	}

	public void setOnAuthenticationStart(TSSHAuthenticationStartEvent Value)
	{
		Value.fpcDeepCopy(FOnAuthenticationStart);
	}

	public void setOnAuthenticationSuccess(TNotifyEvent Value)
	{
		Value.fpcDeepCopy(FOnAuthenticationSuccess);
	}

	public void setOnBanner(TSSHBannerEvent Value)
	{
		Value.fpcDeepCopy(FOnBanner);
	}

	public void setOnBeforeConnecting(TSBSSHBeforeConnectingEvent Value)
	{
		Value.fpcDeepCopy(FOnBeforeConnecting);
	}

	public void setOnCiphersNegotiated(TSBSSHForwardingCiphersNegotiatedEvent Value)
	{
		Value.fpcDeepCopy(FOnCiphersNegotiated);
	}

	public void setOnClose(TSBSSHForwardingCloseEvent Value)
	{
		Value.fpcDeepCopy(FOnClose);
	}

	public void setOnConnectionChange(TSBSSHConnectionEvent Value)
	{
		Value.fpcDeepCopy(FOnConnectionChange);
	}

	public void setOnConnectionClose(TSBSSHConnectionEvent Value)
	{
		Value.fpcDeepCopy(FOnConnectionClose);
	}

	public void setOnConnectionError(TSBSSHConnectionErrorEvent Value)
	{
		Value.fpcDeepCopy(FOnConnectionError);
	}

	public void setOnConnectionOpen(TSBSSHConnectionEvent Value)
	{
		Value.fpcDeepCopy(FOnConnectionOpen);
	}

	public void setOnConnectionWork(TSBSSHConnectionEvent Value)
	{
		Value.fpcDeepCopy(FOnConnectionWork);
	}

	protected void setOnConnectionsRefresh(TNotifyEvent Value)
	{
		Value.fpcDeepCopy(FOnConnectionsRefresh);
	}

	@Override
	public void setOnDNSError(TSBDNSErrorEvent Value)
	{
		super.setOnDNSError(Value);
	}

	public void setOnDebugData(TSSHDataEvent Value)
	{
		Value.fpcDeepCopy(FOnDebugData);
	}

	public void setOnKexInitReceived(TSSHKexInitReceivedEvent Value)
	{
		Value.fpcDeepCopy(FOnKexInitReceived);
	}

	public void setOnKeyValidate(TSSHKeyValidateEvent Value)
	{
		Value.fpcDeepCopy(FOnKeyValidate);
	}

	public void setOnOpen(TSBSSHForwardingOpenEvent Value)
	{
		Value.fpcDeepCopy(FOnOpen);
	}

	public void setOnPasswordChangeRequest(TSSHPasswordChangeRequestEvent Value)
	{
		Value.fpcDeepCopy(FOnPasswordChangeRequest);
	}

	public void setOnPrivateKeyNeeded(TSSHPrivateKeyNeededEvent Value)
	{
		Value.fpcDeepCopy(FOnPrivateKeyNeeded);
	}

	public void setOnTunnelClose(TSBSSHTunnelCloseEvent Value)
	{
		Value.fpcDeepCopy(FOnTunnelClose);
	}

	public void setOnTunnelOpen(TSBSSHTunnelOpenEvent Value)
	{
		Value.fpcDeepCopy(FOnTunnelOpen);
	}

	public final void setPassword(String Value)
	{
		FPassword = Value;
	}

	public void setPriority(TSBSSHForwardingPriority Value)
	{
		FPriority = Value;
	}

	public void setRequestPasswordChange(boolean Value)
	{
		FRequestPasswordChange = Value;
	}

	public void setSessionTimeout(int Value)
	{
		FSessionTimeout = Value;
	}

	public void setSoftwareName(String Value)
	{
		FSoftwareName = Value;
	}

	public void setSynchronizeGUI(boolean Value)
	{
		FSynchronizeGUI = Value;
	}

	public void setUseUTF8(boolean Value)
	{
		FUseUTF8 = Value;
	}

	public final void setUsername(String Value)
	{
		FUsername = Value;
	}

	public void setVersions(short Value)
	{
		FVersions = Value;
	}

}
