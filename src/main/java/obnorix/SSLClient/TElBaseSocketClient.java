/*
 * Holds connection, proxy and tunnel settings for a client and moves bytes either through an owned
 * TElSocket or, when UseInternalSocket is off at open time, through the OnSend and OnReceive
 * events. open clears the receive buffer and calls openSocket. openSocket copies UseInternalSocket
 * into FDoUseInternalSocket, pushes address and proxy settings into the socket, knocks on the port
 * if a knocker is set, and connects using SocketTimeout. doSend, doReceive, canReceive and
 * doMessageLoop then branch on that copy. They share FDataBuf/FDataLen as pending input and
 * FLastOpTick as the time of the last transfer. Socket failures during transfer force a close
 * through intClose and surface as connection-lost errors.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EElSocketError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElDNSPublicKeyRecord;
import obnorix.Base.TElDNSResourceRecordSet;
import obnorix.Base.TElDNSSettings;
import obnorix.Base.TElMessageLoopEvent;
import obnorix.Base.TElPortKnock;
import obnorix.Base.TElSocket;
import obnorix.Base.TElSocketSettings;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDNSErrorEvent;
import obnorix.Base.TSBDNSKeyNeededEvent;
import obnorix.Base.TSBDNSKeyValidateEvent;
import obnorix.Base.TSBDNSResolveEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;

public class TElBaseSocketClient extends TSBBaseObject
{
	protected boolean FReportClosing;
	protected String FAddress = "";
	protected int FPort;
	protected boolean FUseInternalSocket = true;
	/**
	 * Copy of FUseInternalSocket taken in openSocket; the transfer paths test this copy, so
	 * changing UseInternalSocket while connected only affects the next open.
	 */
	protected boolean FDoUseInternalSocket;
	/**
	 * Destination of the last successful internal connect; cleared at the start of each openSocket
	 * and set only after connect returns 0.
	 */
	protected String FLastDestAddress = "";
	protected int FLastDestPort = 0;
	protected boolean FUseSocks = false;
	protected int FSocksVersion = 1;
	protected boolean FSocksUseIPv6 = false;
	protected String FSocksServer;
	protected int FSocksPort = 1080;
	protected int FSocksAuthentication;
	protected String FSocksUserCode = "";
	protected String FSocksPassword = "";
	protected boolean FSocksResolveAddress;
	protected boolean FUseWebTunneling;
	protected String FWebTunnelAddress;
	protected int FWebTunnelPort = 3128;
	protected TElStringList FWebTunnelResponseHeaders;
	protected String FWebTunnelResponseBody;
	protected int FWebTunnelAuthentication;
	protected String FWebTunnelUserId;
	protected String FWebTunnelPassword;
	protected TElStringList FWebTunnelRequestHeaders;
	/**
	 * Proxy outcome read back from the socket after each connect attempt, failed ones included;
	 * reset to 0 just before connecting.
	 */
	protected int FProxyResult = 0;
	/**
	 * Pending received bytes: only the first FDataLen entries are valid, and the array can be
	 * longer than that after earlier growth in handleIncomingData.
	 */
	protected byte[] FDataBuf;
	protected TElSocket FSocket = new TElSocket();
	/**
	 * Tick count of the last connect, or of the last send or receive that moved data;
	 * doMessageLoop measures the idle timeout from it.
	 */
	protected int FLastOpTick;
	/**
	 * Serves as connect timeout, default wait before each send and receive, and idle limit in
	 * doMessageLoop; 0 turns off the send and receive waits and the idle check.
	 */
	protected int FSocketTimeout = 60000;
	protected int FIncomingSpeedLimit;
	protected int FOutgoingSpeedLimit;
	protected TElSocketSettings FSocketSettings = new TElSocketSettings(FSocket);
	protected boolean FUseLocalPortForwarding;
	protected int FLocalForwardingPort;
	protected TElPortKnock FPortKnock;
	/**
	 * Set after an opening knock so that interrupt and intClose send the closing knock and then
	 * clear it.
	 */
	protected boolean FKnockedToOpen;
	protected boolean FSkipTimeChecksInSendRecv;
	protected int FDataLen;
	protected boolean FDataReceived;
	protected int FErrorCode;
	protected TElMessageLoopEvent FMessageLoop = new TElMessageLoopEvent();
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	protected TSBDNSErrorEvent FOnDNSError = new TSBDNSErrorEvent();
	protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
	protected TSBDNSKeyValidateEvent FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
	protected TSBDNSResolveEvent FOnDNSResolve = new TSBDNSResolveEvent();
	protected TSBErrorEvent FOnError = new TSBErrorEvent();
	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
	protected TSBSendEvent FOnSend = new TSBSendEvent();

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Always throws; an errorCode of 0 is replaced by 10058, so the raised error never carries 0,
	 * while the supplementary code passes through unchanged.
	 */
	protected void reportConnectionLoss(int errorCode, int supplErrorCode)
	{
		if (errorCode != 0)
			throw new EElSocketClientConnectionLostError(errorCode, supplErrorCode, "Connection lost due to error %d", errorCode);
		else
			throw new EElSocketClientConnectionLostError(10058, supplErrorCode, "Connection lost due to error %d", 10058);
	}


	public TElBaseSocketClient()
	{
		super();

		try
		{
			// The name and parameter type list given for each handler match the handleDNS*
			// declarations further down; keep them matching when either side changes.
			FSocket.setOnDNSError(new TSBDNSErrorEvent(this, "handleDNSError", new Class[]{TObject.class, String.class, Integer.TYPE, String.class}));
			FSocket.setOnDNSKeyNeeded(new TSBDNSKeyNeededEvent(this, "handleDNSKeyNeeded", new Class[]{TObject.class, String.class, Short.TYPE, Byte.TYPE, Class.forName("[Lobnorix.Base.TElDNSPublicKeyRecord;"), TSBBoolean.class}));
			FSocket.setOnDNSKeyValidate(new TSBDNSKeyValidateEvent(this, "handleDNSKeyValidate", new Class[]{TObject.class, TElDNSPublicKeyRecord.class, TSBBoolean.class}));
			FSocket.setOnDNSResolve(new TSBDNSResolveEvent(this, "handleDNSResolve", new Class[]{TObject.class, String.class, TElDNSResourceRecordSet.class, Integer.TYPE, Byte.TYPE}));

			this.FDataLen = 0;
			FLastDestAddress = "";
			FLastDestPort = 0;
			FWebTunnelRequestHeaders = new TElStringList();
			FWebTunnelResponseHeaders = new TElStringList();
			FCheckConnectedInCanReceive = false;
		}
		catch (Throwable e)
		{
			// Class.forName can throw a checked exception; rethrow passes any failure on without
			// wrapping it.
			throw rethrow(e);
		}
	}

	@Override
	public void Destroy()
	{
		// Cleared first so intClose no longer raises OnCloseConnection for this object.
		FReportClosing = false;

		// Each owned object goes through a one-element array so freeAndNil can replace the
		// reference, and whatever it leaves in the slot is stored back into the field.
		Object[] requestHeadersRef = {FWebTunnelRequestHeaders};
		SBUtils.freeAndNil(requestHeadersRef);
		FWebTunnelRequestHeaders = (TElStringList) requestHeadersRef[0];
		Object[] responseHeadersRef = {FWebTunnelResponseHeaders};
		SBUtils.freeAndNil(responseHeadersRef);
		FWebTunnelResponseHeaders = (TElStringList) responseHeadersRef[0];
		Object[] socketRef = {FSocket};
		SBUtils.freeAndNil(socketRef);
		FSocket = (TElSocket) socketRef[0];
		Object[] socketSettingsRef = {FSocketSettings};
		SBUtils.freeAndNil(socketSettingsRef);
		FSocketSettings = (TElSocketSettings) socketSettingsRef[0];
		// The data buffer goes to releaseArray the same way, and the field takes back what it
		// leaves.
		byte[][] dataBufRef	= new byte[1][];
		system.fpc_initialize_array_dynarr(dataBufRef, 0);
		dataBufRef[0] = this.FDataBuf;
		SBUtils.releaseArray(dataBufRef);
		this.FDataBuf = dataBufRef[0];

		// Credentials and proxy strings are overwritten with empty strings before the base
		// destructor runs.
		FSocksPassword = ""; FSocksServer = ""; FSocksUserCode = ""; FWebTunnelAddress = ""; FWebTunnelPassword = ""; FWebTunnelUserId = ""; FWebTunnelResponseBody = "";

		super.Destroy();
	}

	/**
	 * Copies proxy, tunnel, timeout, binding, speed and DNS settings plus the receive-buffer state
	 * from source. The SOCKS resolve, server, user and version values go through setters; the rest
	 * go straight into fields. Binding, request headers and DNS settings are assigned into this
	 * client's own objects rather than shared, and the data buffer is cloned. Address, port and
	 * the On* events other than the message loop are not copied.
	 */
	public final void assign(TElBaseSocketClient source)
	{
		this.FSocketTimeout = source.getSocketTimeout();
		this.FSocksAuthentication = source.getSocksAuthentication();
		this.FSocksPassword = source.getSocksPassword();
		this.FSocksPort = source.getSocksPort();
		this.setSocksResolveAddress(source.getSocksResolveAddress());
		this.setSocksServer(source.getSocksServer());
		this.setSocksUserCode(source.getSocksUserCode());
		this.setSocksVersion(source.getSocksVersion());
		this.FSocksUseIPv6 = source.getSocksUseIPv6();
		this.FUseSocks = source.getUseSocks();
		this.FUseWebTunneling = source.getUseWebTunneling();
		this.FWebTunnelAddress = source.getWebTunnelAddress();
		this.FWebTunnelAuthentication = source.getWebTunnelAuthentication();
		this.FWebTunnelPassword = source.getWebTunnelPassword();
		this.FWebTunnelPort = source.getWebTunnelPort();
		this.FWebTunnelUserId = source.getWebTunnelUserId();
		this.FWebTunnelRequestHeaders.assign(source.getWebTunnelRequestHeaders());
		this.FProxyResult = source.getProxyResult();

		// getMessageLoop already returns a copy, and that copy is then copied into FMessageLoop.
		source.getMessageLoop().fpcDeepCopy(this.FMessageLoop);
		this.FUseInternalSocket = source.FUseInternalSocket;
		this.FDoUseInternalSocket = source.FDoUseInternalSocket;
		this.FLastOpTick = source.FLastOpTick;
		this.FDataBuf = SBBufferUtils.cloneArray(source.FDataBuf);
		this.FDataLen = source.FDataLen;
		this.FErrorCode = source.FErrorCode;
		this.FDataReceived = source.FDataReceived;
		this.getSocketBinding().assign(source.getSocketBinding());
		this.FIncomingSpeedLimit = source.getIncomingSpeedLimit();
		this.FOutgoingSpeedLimit = source.getOutgoingSpeedLimit();
		this.FReportClosing = source.FReportClosing;
		this.FSocket.getDNS().assign(source.FSocket.getDNS());
	}

	/**
	 * With FCheckConnectedInCanReceive false this is always true; otherwise it requires socket
	 * state 4, the value getActive tests.
	 */
	protected final boolean conditionallyCheckConnected()
	{
		return !FCheckConnectedInCanReceive || FSocket.getState() == 4;
	}

	/**
	 * Reports whether buffered input is available, pulling more from the socket when needed.
	 * External mode only checks the buffer. In internal mode, buffered data returns true at once.
	 * Otherwise timeout 0 drains what is readable right now, -1 waits without limit until data is
	 * buffered, and any other value is an unsigned tick budget shared across repeated waits.
	 */
	public boolean canReceive(int timeout)
	{
		boolean result;
		if (!FDoUseInternalSocket)
		{
			result = dataAreInBuffers();
		}
		else
		{
			result = dataAreInBuffers();
			if (result)
				return result;

			int curtime = 0;
			int starttime;

			try
			{
				switch (timeout)
				{
					case 0:
						{
							// Keeps calling doDataAvailable while the socket has input, so all
							// currently readable data is handled before the buffer is checked.
							while (conditionallyCheckConnected() && FSocket.canReceive(0))
								doDataAvailable();
						}
						break;
					case -1:
						{
							while (conditionallyCheckConnected() && FSocket.canReceive(-1))
							{
								doDataAvailable();
								result = dataAreInBuffers();
								if (result)
									break;
							}
						}
						break;
					default: /* any other timeout, compared as unsigned */
						{
							starttime = (int)SBDateUtils.getTickCount();
							// Each wait gets only the remaining time. Example: timeout 5000, the
							// first wait returns after 1200 ticks with nothing buffered, so
							// curtime becomes 1200 and the next wait is 3800. Once curtime reaches
							// 5000, the unsigned test ends the loop.
							while (Integer.compareUnsigned(timeout, curtime) > 0 && conditionallyCheckConnected() && FSocket.canReceive(timeout - curtime))
							{
								doDataAvailable();
								result = dataAreInBuffers();
								if (result)
									break;
								curtime = SBDateUtils.tickDiff(starttime, (int)SBDateUtils.getTickCount());
							}
						}
						break;
				}

				// Re-read for all three cases, since the drain loop for timeout 0 never updates
				// result.
				result = dataAreInBuffers();
			}
			catch (EElSocketClientConnectionLostError e)
			{
				// Data read before the loss is still delivered: true is returned and the error is
				// dropped. With an empty buffer the error propagates.
				if (!dataAreInBuffers())
					throw e;
				else
					result = true;
			}
		}

		return result;
	}

	/**
	 * Force-closes the internal socket when its state is 4 or higher, and sends the closing knock
	 * if an opening knock was made. It does not go through intClose, so no OnCloseConnection is
	 * raised here.
	 */
	public void interrupt()
	{
		if (FUseInternalSocket)
		{
			if (FSocket.getState() >= 4)
				FSocket.close(true);
		}

		if (FKnockedToOpen && FPortKnock != null)
			FPortKnock.knock(FAddress, true);

		FKnockedToOpen = false;
	}

	public void close(boolean force)
	{
		intClose(force);
	}

	/**
	 * SOCKS values are copied only when SOCKS is on. Tunnel settings come from the overridable
	 * getWebTunnelSettings into a temporary header list, which is freed in finally even if a
	 * setter throws.
	 */
	protected final void copyProxySettings(TElSocket socket)
	{
		socket.setUseSocks(getUseSocks());
		if (getUseSocks())
		{
			socket.setSocksAuthentication(getSocksAuthentication());
			socket.setSocksPassword(getSocksPassword());
			socket.setSocksPort(getSocksPort());
			socket.setSocksResolveAddress(getSocksResolveAddress());
			socket.setSocksServer(getSocksServer());
			socket.setSocksUserCode(getSocksUserCode());
			socket.setSocksVersion(getSocksVersion());
			socket.setSocksUseIPv6(getSocksUseIPv6());
		}

		TElStringList headers = new TElStringList();
		try
		{
			String[] webAddress = new String[1];
			int[] webPort = new int[1];
			int[] webAuthentication = new int[1];
			String[] webUserId = new String[1];
			String[] webPassword = new String[1];
			// getWebTunnelSettings returns false when tunneling is off, so the tunnel fields below
			// are set only when it is on.
			FSocket.setUseWebTunneling(getWebTunnelSettings(webAddress, webPort, webAuthentication, webUserId, webPassword, headers));
			if (FSocket.getUseWebTunneling())
			{
				FSocket.setWebTunnelAddress(webAddress[0]);
				FSocket.setWebTunnelPort(webPort[0]);
				FSocket.setWebTunnelAuthentication(webAuthentication[0]);
				FSocket.setWebTunnelUserId(webUserId[0]);
				FSocket.setWebTunnelPassword(webPassword[0]);
				FSocket.getWebTunnelRequestHeaders().assign(headers);
			}
		}
		finally
		{
			Object[] headersRef = {headers};
			SBUtils.freeAndNil(headersRef);
		}
	}

	protected void setupSocketAddress()
	{
		if (FDoUseInternalSocket)
		{
			String curAddress;
			int curPort;

			if (!getUseLocalPortForwarding())
			{
				curAddress = FAddress;
				curPort = FPort;
			}
			else
			{
				curPort = getLocalForwardingPort();
				curAddress = "127.0.0.1";
			}

			FSocket.setAddress(curAddress);
			FSocket.setPort(curPort);
		}
	}

	protected void setupSocketProxy()
	{
		if (FDoUseInternalSocket)
			copyProxySettings(FSocket);
	}

	/**
	 * Needs FPortKnock to be non-null; openSocket calls it only in that case. With local port
	 * forwarding the knocker keeps its own proxy settings. Otherwise it receives this client's
	 * SOCKS or tunnel values, each block only when that mode is on.
	 */
	protected final void setupPortKnock()
	{
		if (!getUseLocalPortForwarding())
		{
			FPortKnock.setUseSocks(getUseSocks());
			if (getUseSocks())
			{
				FPortKnock.setSocksAuthentication(getSocksAuthentication());
				FPortKnock.setSocksPassword(getSocksPassword());
				FPortKnock.setSocksPort(getSocksPort());
				FPortKnock.setSocksResolveAddress(getSocksResolveAddress());
				FPortKnock.setSocksServer(getSocksServer());
				FPortKnock.setSocksUserCode(getSocksUserCode());
				FPortKnock.setSocksVersion(getSocksVersion());
				FPortKnock.setSocksUseIPv6(getSocksUseIPv6());
			}

			FPortKnock.setUseWebTunneling(getUseWebTunneling());
			if (getUseWebTunneling())
			{
				FPortKnock.setWebTunnelAddress(getWebTunnelAddress());
				FPortKnock.setWebTunnelAuthentication(getWebTunnelAuthentication());
				FPortKnock.setWebTunnelPassword(getWebTunnelPassword());
				FPortKnock.setWebTunnelPort(getWebTunnelPort());
				FPortKnock.setWebTunnelUserId(getWebTunnelUserId());
				FPortKnock.getWebTunnelRequestHeaders().assign(getWebTunnelRequestHeaders());
			}
		}
	}

	/**
	 * Fails when already active or, in internal mode, when Address is empty. The mode copy is
	 * taken before setupSocketAddress and setupSocketProxy because both test it, and the opening
	 * knock is sent before connect.
	 */
	protected void openSocket()
	{
		int result;

		if (getActive())
			throw new EElSocketClientError(96258, "Connection already established");

		if (FUseInternalSocket && (FAddress == null || FAddress.length() == 0))
			throw new EElSocketClientError(96260, "Address property is not set");

		this.FLastDestAddress = "";
		this.FLastDestPort = 0;
		FErrorCode = 0;
		FDoUseInternalSocket = FUseInternalSocket;
		setupSocketAddress();
		setupSocketProxy();
		if (FDoUseInternalSocket)
		{
			try
			{
				FSocket.setSocketType(0);

				FProxyResult = 0;
				if (this.FPortKnock != null)
				{
					setupPortKnock();
					FPortKnock.knock(FAddress, false);
					FKnockedToOpen = true;
				}

				// Debug dumps run only when a dumper exists and its level ordinal is non-zero;
				// they record the target, local binding, IPv6 flag and timeout before connecting.
				if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] msg = new String[]{""};
					system.fpc_unicodestr_concat(msg, "Address: ", FSocket.getAddress());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", msg[0]);
				}
				if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] msg = new String[]{""};
					system.fpc_unicodestr_concat(msg, "Port: ", SBStrUtils.intToStr(FSocket.getPort()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", msg[0]);
				}
				if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] msg = new String[]{""};
					system.fpc_unicodestr_concat(msg, "OutgoingLocalBinding LocalIntfAddress: ", FSocket.getOutgoingLocalBinding().getLocalIntfAddress());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", msg[0]);
				}
				if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] msg = new String[]{""};
					system.fpc_unicodestr_concat(msg, "OutgoingLocalBinding Port: ", SBStrUtils.intToStr(FSocket.getOutgoingLocalBinding().getPort()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", msg[0]);
				}
				if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] msg = new String[]{""};
					system.fpc_unicodestr_concat(msg, "OutgoingLocalBinding ReuseAddress: ", SBUtils.sbBoolToStr(FSocket.getOutgoingLocalBinding().getReuseAddress()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", msg[0]);
				}
				if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] msg = new String[]{""};
					system.fpc_unicodestr_concat_multi(msg, new String[]{"OutgoingLocalBinding Port from ", SBStrUtils.intToStr(FSocket.getOutgoingLocalBinding().getPortRangeFrom()), " to ", SBStrUtils.intToStr(FSocket.getOutgoingLocalBinding().getPortRangeTo())});
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", msg[0]);
				}
				if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] msg = new String[]{""};
					system.fpc_unicodestr_concat(msg, "UseIPv6: ", SBUtils.sbBoolToStr(FSocket.getUseIPv6()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", msg[0]);
				}
				if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", "Calling FSocket.Connect");
				if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] msg = new String[]{""};
					system.fpc_unicodestr_concat(msg, "SocketTimeout: ", SBStrUtils.intToStr(getSocketTimeout()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBSocketClient", "TElBaseSocketClient", "OpenSocket", msg[0]);
				}
				// The finally block copies the proxy result and the tunnel response headers and
				// body back even when connect throws, so they can be read after a failed proxy
				// handshake.
				try
				{
					result = FSocket.connect(getSocketTimeout());
				}
				finally
				{
					FProxyResult = FSocket.getProxyResult();
					FWebTunnelResponseHeaders.assign(FSocket.getWebTunnelResponseHeaders());
					FWebTunnelResponseBody = FSocket.getWebTunnelResponseBody();
				}

				// A non-zero return is a connect failure raised with that same code.
				if (result != 0)
					throw new EElSocketClientError(result, "Connection error %d", result);

				if (FUseInternalSocket)
				{
					FLastDestAddress = FAddress;
					FLastDestPort = FPort;
				}

				// Starts the idle timer that doMessageLoop checks.
				FLastOpTick = (int)SBDateUtils.getTickCount();
			}
			catch (EElSocketError E)
			{
				// Socket-level errors from this block are rethrown as client errors that keep the
				// same code.
				throw new EElSocketClientError(E.getErrorCode(), "Connection error %d", E.getErrorCode());
			}
		}
		// Reached in both modes, so a new connection starts with no buffered bytes even if the
		// array still holds old data.
		FDataLen = 0;
	}

	/**
	 * Replaces the buffer with an empty array before connecting; openSocket itself only resets the
	 * length.
	 */
	public void open()
	{
		FDataBuf = new byte[0];
		FDataLen = 0;
		openSocket();
	}

	/**
	 * In external mode doDataAvailable runs at once. In internal mode it runs only after the
	 * socket reports input within a wait of 200, or within an unlimited wait (-1) when
	 * SocketTimeout is 0.
	 */
	protected void dataAvailable()
	{
		if (!FDoUseInternalSocket)
			doDataAvailable();
		else
		{
			int tmo;

			tmo = 200;
			if (getSocketTimeout() == 0)
				tmo = -1;

			if (FSocket.canReceive(tmo))
				doDataAvailable();
		}
	}

	/**
	 * Appends buffer to the pending input, resizing FDataBuf to exactly FDataLen plus the new
	 * length when it is too small. Example: a 12-byte array holding 10 bytes gets 5 more; 15 > 12,
	 * so it is resized to 15, the bytes land at offsets 10 to 14, and FDataLen becomes 15. A null
	 * buffer counts as 0 bytes.
	 */
	protected void handleIncomingData(TObject sender, byte[] buffer)
	{
		int l;

		if (buffer != null)
			l = buffer.length;
		else
			l = 0;

		if (((FDataBuf != null ? FDataBuf.length : 0) < FDataLen + l))
			FDataBuf = (byte[]) system.fpc_setlength_dynarr_generic(FDataBuf, new byte[FDataLen + l], false, true);

		SBBufferUtils.sbMove(buffer, 0, FDataBuf, FDataLen, l);
		FDataLen += l;
	}

	/**
	 * Compares the trimmed value with the current address. An equal value is accepted even while
	 * connected, while a different one throws when active. FAddress is always stored trimmed.
	 */
	public final void setAddress(String value)
	{
		if (system.fpc_unicodestr_compare_equal(FAddress, SBStrUtils.stringTrim(value)) != 0)
		{
			if (getActive())
				throw new EElSocketClientError(96258, "Connection already established");
			else
				FAddress = SBStrUtils.stringTrim(value);
		}
	}

	/**
	 * An unchanged port is accepted at any time; a different one throws while the connection is
	 * active.
	 */
	protected final void setPortValue(int value)
	{
		if (FPort != value)
		{
			if (getActive())
				throw new EElSocketClientError(96258, "Connection already established");
			else
				FPort = value;
		}
	}

	/**
	 * SOCKS and web tunneling exclude each other: turning one on turns the other off. The
	 * recursion stops because the nested call passes false.
	 */
	public final void setUseSocks(boolean use)
	{
		FUseSocks = use;
		if (use)
			setUseWebTunneling(false);
	}

	public final void setUseWebTunneling(boolean use)
	{
		FUseWebTunneling = use;
		if (use)
			setUseSocks(false);
	}

	/**
	 * Always returns true; unless exitOnly is set, it first lets pending input arrive through
	 * dataAvailable.
	 */
	protected final boolean intMessageLoop(boolean exitOnly)
	{
		boolean MessageLoop = false;

		MessageLoop = true;

		if (!exitOnly)
			dataAvailable();


		return MessageLoop;
	}

	/**
	 * Runs one loop step, then enforces the idle timeout and calls the user message loop handler,
	 * whose result becomes the return value.
	 */
	protected final boolean doMessageLoop(boolean exitOnly)
	{
		boolean result = false;

		if (SBDumper.Dumper != null)
			SBDumper.Dumper.getLevel().fpcOrdinal();

		result = intMessageLoop(exitOnly);

		if (SBDumper.Dumper != null)
			SBDumper.Dumper.getLevel().fpcOrdinal();

		// Both sides are flipped at bit 31 so the signed comparison orders them as unsigned.
		// Example: SocketTimeout 60000 with 61000 ticks since FLastOpTick raises the timeout;
		// 59000 goes on to the handler. Only internal mode with a positive timeout is checked.
		if (result && FDoUseInternalSocket && getSocketTimeout() > 0 && (getSocketTimeout() ^ 0x80000000) < (SBDateUtils.tickDiff(FLastOpTick, (int)SBDateUtils.getTickCount()) ^ 0x80000000))
			throw new EElSocketError(96270, "Connection timeout");
		else if (result)
		{
			if (FMessageLoop.method.code != null)
			{
				result = FMessageLoop.invoke();
			}
		}

		return result;
	}

	/**
	 * Wait before each receive; a value of 0 or less skips the wait. Overridable; defaults to
	 * SocketTimeout.
	 */
	protected int getCheckWaitTimeForReceive()
	{
		return getSocketTimeout();
	}

	/**
	 * Wait before each send pass, with the same 0-or-less rule; defaults to SocketTimeout.
	 */
	protected int getCheckWaitTimeForSend()
	{
		return getSocketTimeout();
	}

	/**
	 * Reads up to dataLen bytes into buf at offset and writes the count actually read back into
	 * dataLen. External mode delegates to OnReceive, or reports 0 when no handler is set.
	 */
	protected final void doReceive(TObject sender, byte[] buf, int offset, TSBInteger dataLen)
	{
		int res;

		if (!FDoUseInternalSocket)
		{
			if (FOnReceive.method.code == null)
			{
				TSBInteger.assign(0).fpcDeepCopy(dataLen);
			}
			else
			{
				FOnReceive.invoke(this, buf, offset, dataLen);
			}
		}
		else
		{
			try
			{
				int tmo = getCheckWaitTimeForReceive();
				// When the wait expires with nothing to read, 0 is returned early, without
				// touching FLastOpTick or FDataReceived.
				if (tmo > 0 && !FSocket.canReceive(tmo))
				{
					TSBInteger.assign(0).fpcDeepCopy(dataLen);
					return;
				}

				res = FSocket.receive(buf, offset, dataLen);
				// Accepted outcomes are success with bytes read, or 10035, which is reported as 0
				// bytes. Success with 0 bytes goes to reportConnectionLoss(0, 0) and is raised
				// with code 10058; any other code is raised as it is.
				if (res == 0 && !(TSBInteger.equal(dataLen, 0)))
				{
				}
				else if (res == 10035)
				{
					TSBInteger.assign(0).fpcDeepCopy(dataLen);
				}
				else
					reportConnectionLoss(res, 0);
			}
			catch (EElSocketError E)
			{
				// Socket errors close the connection and propagate unchanged.
				intClose(true);
				throw E;
			}
			catch (Exception E)
			{
				// Other exceptions go to defaultExceptionHandler. If it returns true they
				// propagate unchanged; otherwise the socket is force-closed and a connection loss
				// with code 10054 is raised.
				if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
					throw E;
				intClose(true);
				reportConnectionLoss(10054, 0);
			}
		}
		// A non-zero count restarts the idle timer; a zero count clears FDataReceived.
		if (!(TSBInteger.equal(dataLen, 0)))
			FLastOpTick = (int)SBDateUtils.getTickCount();
		else
			FDataReceived = false;
	}

	/**
	 * Sends all of buf, looping over partial sends. External mode hands the whole buffer to
	 * OnSend, or drops it when no handler is set. A null or empty buffer sends nothing.
	 */
	protected final void doSend(TObject sender, byte[] buf)
	{
		if (FDoUseInternalSocket)
		{
			int total, off, sent, res, tmo;

			sent = 0;
			if (buf != null)
				total = buf.length;
			else
				total = 0;
			off = 0;
			try
			{
				while (total > 0)
				{
					// Checked on every pass: if the socket has left state 4 mid-send, the
					// connection is closed and a loss is reported with codes 96258 and 96273.
					if (FSocket.getState() != 4)
					{
						intClose(true);
						reportConnectionLoss(96258, 96273);
					}

					tmo = getCheckWaitTimeForSend();
					if (tmo > 0)
					{
						// This timeout is an EElSocketError, so the catch below turns it into a
						// connection-lost error carrying 96270.
						if (!FSocket.canSend(tmo))
						{
							throw new EElSocketError(96270, "Connection timeout");
						}
					}

					int[] sentRef = new int[]{sent};
					res = FSocket.send(buf, off, total, sentRef);
					sent = sentRef[0];
					// A non-zero result is tolerated only when checkWaitBlockOnSend returns true
					// and the code is 10035, 10056 or 10036. The base returns false, so in this
					// class any non-zero result is a loss.
					if (res != 0 && (!checkWaitBlockOnSend() || (res != 10035 && res != 10056 && res != 10036)))
						reportConnectionLoss(res, 0);

					// Example: with 100 bytes, if send reports 40 then total becomes 60 and off
					// becomes 40 for the next pass; a tolerated pass that sends 0 simply loops
					// again.
					total -= sent;
					off += sent;
					if (sent > 0)
						FLastOpTick = (int)SBDateUtils.getTickCount();
				}
			}
			catch (EElSocketError E)
			{
				// Socket errors are converted after a forced close, keeping both the error code
				// and the supplementary code.
				intClose(true);
				throw new EElSocketClientConnectionLostError(E.getErrorCode(), E.getSupplErrorCode(), "Connection lost due to error %d", E.getErrorCode());
			}
			catch (EElSocketClientConnectionLostError E)
			{
				intClose(true);
				throw E;
			}
		}
		else
		{
			if (FOnSend.method.code != null)
			{
				FOnSend.invoke(this, buf);
			}
		}
	}

	/**
	 * Closes only when the socket state is 2, 4 or 6; other states are left alone. Exceptions go
	 * through defaultExceptionHandler and are rethrown only when it returns true.
	 */
	protected final void intCloseSocket(boolean forced)
	{
		if (FDoUseInternalSocket)
		{
			try
			{
				int stt = FSocket.getState();
				if (stt == 2 || stt == 4 || stt == 6)
					FSocket.close(forced);
			}
			catch (Exception E)
			{
				if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
					throw E;
			}
		}
	}

	/**
	 * Closing order: the socket first, then the closing knock if an opening one was sent, then
	 * OnCloseConnection with crClose when FReportClosing is set and a handler exists.
	 */
	protected void intClose(boolean forced)
	{
		intCloseSocket(forced);
		if (FKnockedToOpen && FPortKnock != null)
			FPortKnock.knock(FAddress, true);

		FKnockedToOpen = false;
		if (FReportClosing)
		{
			if (FOnCloseConnection.method.code != null)
			{
				FOnCloseConnection.invoke(this, TSBCloseReason.crClose);
			}
		}
	}

	/**
	 * Empty in this class; subclasses may override it.
	 */
	protected void doClose(boolean forced)
	{

	}

	public String getAddress()
	{
		return this.FAddress;
	}

	public int getIncomingSpeedLimit()
	{
		return this.FIncomingSpeedLimit;
	}

	public TElSocket getInternalSocket()
	{
		return this.FSocket;
	}

	public int getLocalForwardingPort()
	{
		return this.FLocalForwardingPort;
	}

	/**
	 * Each event getter returns a fresh copy, so changing the returned object does not affect this
	 * client; the matching setter copies a value into the stored field.
	 */
	public TElMessageLoopEvent getMessageLoop()
	{
		TElMessageLoopEvent r = new TElMessageLoopEvent();
		FMessageLoop.fpcDeepCopy(r);
		return r;
	}

	public TSBCloseConnectionEvent getOnCloseConnection()
	{
		TSBCloseConnectionEvent r = new TSBCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(r);
		return r;
	}

	public TSBDNSErrorEvent getOnDNSError()
	{
		TSBDNSErrorEvent r = new TSBDNSErrorEvent();
		FOnDNSError.fpcDeepCopy(r);
		return r;
	}

	public TSBDNSKeyNeededEvent getOnDNSKeyNeeded()
	{
		TSBDNSKeyNeededEvent r = new TSBDNSKeyNeededEvent();
		FOnDNSKeyNeeded.fpcDeepCopy(r);
		return r;
	}

	public TSBDNSKeyValidateEvent getOnDNSKeyValidate()
	{
		TSBDNSKeyValidateEvent r = new TSBDNSKeyValidateEvent();
		FOnDNSKeyValidate.fpcDeepCopy(r);
		return r;
	}

	public TSBDNSResolveEvent getOnDNSResolve()
	{
		TSBDNSResolveEvent r = new TSBDNSResolveEvent();
		FOnDNSResolve.fpcDeepCopy(r);
		return r;
	}

	public TSBErrorEvent getOnError()
	{
		TSBErrorEvent r = new TSBErrorEvent();
		FOnError.fpcDeepCopy(r);
		return r;
	}

	public TSBReceiveEvent getOnReceive()
	{
		TSBReceiveEvent r = new TSBReceiveEvent();
		FOnReceive.fpcDeepCopy(r);
		return r;
	}

	public TSBSendEvent getOnSend()
	{
		TSBSendEvent r = new TSBSendEvent();
		FOnSend.fpcDeepCopy(r);
		return r;
	}

	public int getOutgoingSpeedLimit()
	{
		return this.FOutgoingSpeedLimit;
	}

	public int getPort()
	{
		return this.FPort;
	}

	public TElPortKnock getPortKnock()
	{
		return this.FPortKnock;
	}

	public int getProxyResult()
	{
		return this.FProxyResult;
	}

	public TElSocketSettings getSocketSettings()
	{
		return this.FSocketSettings;
	}

	public int getSocketTimeout()
	{
		return this.FSocketTimeout;
	}

	public int getSocksAuthentication()
	{
		return this.FSocksAuthentication;
	}

	public String getSocksPassword()
	{
		return this.FSocksPassword;
	}

	public int getSocksPort()
	{
		return this.FSocksPort;
	}

	public boolean getSocksResolveAddress()
	{
		return this.FSocksResolveAddress;
	}

	public String getSocksServer()
	{
		return this.FSocksServer;
	}

	public boolean getSocksUseIPv6()
	{
		return this.FSocksUseIPv6;
	}

	public String getSocksUserCode()
	{
		return this.FSocksUserCode;
	}

	public int getSocksVersion()
	{
		return this.FSocksVersion;
	}

	public boolean getUseInternalSocket()
	{
		return this.FUseInternalSocket;
	}

	public boolean getUseLocalPortForwarding()
	{
		return this.FUseLocalPortForwarding;
	}

	public boolean getUseSocks()
	{
		return this.FUseSocks;
	}

	public boolean getUseWebTunneling()
	{
		return this.FUseWebTunneling;
	}

	public String getWebTunnelAddress()
	{
		return this.FWebTunnelAddress;
	}

	public int getWebTunnelAuthentication()
	{
		return this.FWebTunnelAuthentication;
	}

	public String getWebTunnelPassword()
	{
		return this.FWebTunnelPassword;
	}

	public int getWebTunnelPort()
	{
		return this.FWebTunnelPort;
	}

	public TElStringList getWebTunnelRequestHeaders()
	{
		return this.FWebTunnelRequestHeaders;
	}

	public String getWebTunnelResponseBody()
	{
		return this.FWebTunnelResponseBody;
	}

	public TElStringList getWebTunnelResponseHeaders()
	{
		return this.FWebTunnelResponseHeaders;
	}

	public String getWebTunnelUserId()
	{
		return this.FWebTunnelUserId;
	}

	public void setLocalForwardingPort(int value)
	{
		this.FLocalForwardingPort = value;
	}

	public void setMessageLoop(TElMessageLoopEvent value)
	{
		value.fpcDeepCopy(this.FMessageLoop);
	}

	public void setOnCloseConnection(TSBCloseConnectionEvent value)
	{
		value.fpcDeepCopy(this.FOnCloseConnection);
	}

	public void setOnDNSError(TSBDNSErrorEvent value)
	{
		value.fpcDeepCopy(this.FOnDNSError);
	}

	public void setOnDNSKeyNeeded(TSBDNSKeyNeededEvent value)
	{
		value.fpcDeepCopy(this.FOnDNSKeyNeeded);
	}

	public void setOnDNSKeyValidate(TSBDNSKeyValidateEvent value)
	{
		value.fpcDeepCopy(this.FOnDNSKeyValidate);
	}

	public void setOnDNSResolve(TSBDNSResolveEvent value)
	{
		value.fpcDeepCopy(this.FOnDNSResolve);
	}

	public void setOnError(TSBErrorEvent value)
	{
		value.fpcDeepCopy(this.FOnError);
	}

	public void setOnReceive(TSBReceiveEvent value)
	{
		value.fpcDeepCopy(this.FOnReceive);
	}

	public void setOnSend(TSBSendEvent value)
	{
		value.fpcDeepCopy(this.FOnSend);
	}

	public final void setPort(int value)
	{
		setPortValue(value);
	}

	public final void setPortKnock(TElPortKnock value)
	{
		this.FPortKnock = value;
	}

	/**
	 * Stores the value only when it differs and the current timeout is not negative; once the
	 * timeout is negative, this setter no longer changes it. Example: going from 60000 to 0 is
	 * stored, which turns off the send and receive waits and the idle check.
	 */
	public final void setSocketTimeout(int value)
	{
		int current = this.FSocketTimeout;
		if (current != value && current >= 0)
			this.FSocketTimeout = value;
	}

	public void setSocksAuthentication(int value)
	{
		this.FSocksAuthentication = value;
	}

	public void setSocksPassword(String value)
	{
		this.FSocksPassword = value;
	}

	public void setSocksPort(int value)
	{
		this.FSocksPort = value;
	}

	public void setSocksResolveAddress(boolean value)
	{
		this.FSocksResolveAddress = value;
	}

	public void setSocksServer(String value)
	{
		this.FSocksServer = value;
	}

	public void setSocksUseIPv6(boolean value)
	{
		this.FSocksUseIPv6 = value;
	}

	public void setSocksUserCode(String value)
	{
		this.FSocksUserCode = value;
	}

	public void setSocksVersion(int value)
	{
		this.FSocksVersion = value;
	}

	/**
	 * Takes effect at the next openSocket, which copies it into FDoUseInternalSocket.
	 */
	public void setUseInternalSocket(boolean value)
	{
		if (this.FUseInternalSocket != value)
			this.FUseInternalSocket = value;
	}

	public void setUseLocalPortForwarding(boolean value)
	{
		this.FUseLocalPortForwarding = value;
	}

	public void setWebTunnelAddress(String value)
	{
		this.FWebTunnelAddress = value;
	}

	public void setWebTunnelAuthentication(int value)
	{
		this.FWebTunnelAuthentication = value;
	}

	public void setWebTunnelPassword(String value)
	{
		this.FWebTunnelPassword = value;
	}

	public void setWebTunnelPort(int value)
	{
		this.FWebTunnelPort = value;
	}

	public void setWebTunnelUserId(String value)
	{
		this.FWebTunnelUserId = value;
	}

	/**
	 * Returns an empty string when no socket object is held.
	 */
	public final String getRemoteHost()
	{
		return (FSocket == null) ? "" : FSocket.getRemoteHostname();
	}

	public final String getRemoteIP()
	{
		return (FSocket == null) ? "" : FSocket.getRemoteIPAddress();
	}

	/**
	 * Fills the out-slots and returns true only when tunneling is on. Otherwise the strings stay
	 * null and the numbers 0, and headers is filled only when tunneling is on and headers is
	 * non-null. An override changes what copyProxySettings applies.
	 */
	protected boolean getWebTunnelSettings(String[] address, int[] port, int[] authentication, String[] userId, String[] password, TElStringList headers)
	{
		address[0] = null;
		userId[0] = null;
		password[0] = null;
		port[0] = 0;
		authentication[0] = 0;

		boolean result = getUseWebTunneling();
		if (result)
		{
			address[0] = getWebTunnelAddress();
			port[0] = getWebTunnelPort();
			authentication[0] = getWebTunnelAuthentication();
			userId[0] = getWebTunnelUserId();
			password[0] = getWebTunnelPassword();
			if (headers != null)
				headers.assign(getWebTunnelRequestHeaders());
		}

		return result;
	}

	/**
	 * Active means the internal socket's state is exactly 4; external mode does not change this
	 * test.
	 */
	public boolean getActive()
	{
		return FSocket.getState() == 4;
	}

	/**
	 * Local address and port are read from and written to the socket's outgoing binding, not
	 * stored in this class.
	 */
	public final String getLocalAddress()
	{
		return getSocketBinding().getLocalIntfAddress();
	}

	public final int getLocalPort()
	{
		return getSocketBinding().getPort();
	}

	public boolean getUseIPv6()
	{
		return FSocket.getUseIPv6();
	}

	public final boolean getUsingIPv6()
	{
		return FSocket.getUsingIPv6();
	}

	public void setUseIPv6(boolean value)
	{
		FSocket.setUseIPv6(value);
	}

	/**
	 * Kept in the field, which assign reads, and pushed to the socket at once.
	 */
	public void setIncomingSpeedLimit(int value)
	{
		FIncomingSpeedLimit = value;
		FSocket.setIncomingSpeedLimit(value);
	}

	public final void setLocalAddress(String value)
	{
		getSocketBinding().setLocalIntfAddress(value);
	}

	public final void setLocalPort(int value)
	{
		getSocketBinding().setPort(value);
	}

	public void setOutgoingSpeedLimit(int value)
	{
		FOutgoingSpeedLimit = value;
		FSocket.setOutgoingSpeedLimit(value);
	}

	public final void setSocketBinding(TElClientSocketBinding value)
	{
		getSocketBinding().assign(value);
	}

	public final TElClientSocketBinding getSocketBinding()
	{
		return FSocket.getOutgoingLocalBinding();
	}

	public final TElDNSSettings getDNS()
	{
		return FSocket.getDNS();
	}

	public final void setDNS(TElDNSSettings value)
	{
		FSocket.getDNS().assign(value);
	}

	protected final void handleDNSError(TObject sender, String hostname, int errorCode, String remoteAddress)
	{
		if (FOnDNSError.method.code != null)
		{
			FOnDNSError.invoke(this, hostname, errorCode, remoteAddress);
		}
	}

	/**
	 * Forwards the request to OnDNSKeyNeeded with this client as sender. The key goes through a
	 * one-element array so a key supplied by the handler is written back to key[0]. Without a
	 * handler, key and cancel are left as they are.
	 */
	protected void handleDNSKeyNeeded(TObject sender, String keyName, short keyType, byte keyClass, TElDNSPublicKeyRecord[] key, TSBBoolean cancel)
	{
		int tmp;

		tmp = keyType;
		tmp &= 65535;
		keyType = (short)(tmp);

		tmp = keyClass;
		tmp &= 255;
		keyClass = (byte)(tmp);

		if (FOnDNSKeyNeeded.method.code != null)
		{
			TElDNSPublicKeyRecord[] keyRef = new TElDNSPublicKeyRecord[]{key[0]};
			FOnDNSKeyNeeded.invoke(this, keyName, keyType, keyClass, keyRef, cancel);
			key[0] = keyRef[0];
		}
	}

	/**
	 * Key validation needs a handler: without OnDNSKeyValidate, every validation request fails
	 * with error 42832.
	 */
	protected void handleDNSKeyValidate(TObject sender, TElDNSPublicKeyRecord key, TSBBoolean valid)
	{
		if (FOnDNSKeyValidate.method.code != null)
		{
			FOnDNSKeyValidate.invoke(this, key, valid);
		}
		else
			throw new EElSocketClientError(42832, "DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.");
	}

	/**
	 * Forwards resolve results with this client as sender; nothing happens when no handler is set.
	 */
	protected void handleDNSResolve(TObject Sender, String queryName, TElDNSResourceRecordSet records, int errorCode, byte queryType)
	{
		int tmp;

		tmp = queryType;
		tmp &= 255;
		queryType = (byte)(tmp);

		if (FOnDNSResolve.method.code != null)
		{
			FOnDNSResolve.invoke(this, queryName, records, errorCode, queryType);
		}
	}

	/**
	 * getProxyResult returns the value saved after the last connect, whereas this reads the
	 * socket's current value, or -1 when there is no socket.
	 */
	public final int getWebTunnelResult()
	{
		return (FSocket == null) ? -1 : FSocket.getProxyResult();
	}

	/**
	 * When true, the canReceive loops also stop once the socket is no longer in state 4; the
	 * constructor sets it to false.
	 */
	protected boolean FCheckConnectedInCanReceive;
	
	/**
	 * Returning false makes doSend treat every non-zero send result as a connection loss.
	 */
	protected boolean checkWaitBlockOnSend()
	{
		return false;
	}

	/**
	 * Pending input exists when FDataLen is positive; subclasses with other buffers can override
	 * this.
	 */
	protected boolean dataAreInBuffers()
	{
		return FDataLen > 0;
	}

	/**
	 * Empty in this class; input is read into the buffers only by an override.
	 */
	protected void doDataAvailable()
	{
		;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// Rethrows a checked exception without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
