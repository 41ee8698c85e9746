/*
 * Runs a TLS server on the library's simple SSL server and turns its events into calls on a
 * WebSocketEvents listener, taken from the owner passed to the constructor. The constructor builds
 * the server and registers this object as the handler for each server event. Setters, applySetting
 * and readSetting either pass values straight to the server or keep them in fields that start()
 * applies later: certificates, client-auth mode, dual stack, session resumption and the
 * external-crypto mode. Once the server is active, its callbacks forward accept, connect, data,
 * error, PSK and remote signing requests to the listener, which answers through one-element
 * arrays. Send, broadcast and disconnect calls fail unless the server is active, and the PSK
 * identity hint accessors need a client pinned by registerClient first.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.EElTCPServerError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TElSessionPool;
import obnorix.SSLServer.TElSimpleSSLServer;
import obnorix.SSLServer.TElSimpleSSLServerConnectionInfo;
import obnorix.SSLServer.TElSimpleSSLServerThread;
import obnorix.SSLServer.TSBAuthenticationLevel;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBSimpleSSLServerDataEvent;
import obnorix.SSLServer.TSBSimpleSSLServerRemoteDecryptEvent;
import obnorix.SSLServer.TSBSimpleSSLServerRemoteSignEvent;

public class TlsServerBridge extends BaseSigner implements TSBCertificateValidateEvent.Callback, TSBCloseConnectionEvent.Callback, TSBErrorEvent.Callback, TSBOpenConnectionEvent.Callback, TSBTCPServerAcceptEvent.Callback, TSBTCPServerConnectEvent.Callback, TSBTCPServerDisconnectEvent.Callback, TSBTCPServerInternalExceptionEvent.Callback, TSBTCPServerListeningStartedEvent.Callback, TSBTCPServerListeningStoppedEvent.Callback, TSBExtensionsPreparedEvent.Callback, TSBExtensionsReceivedEvent.Callback, TSBServerKeyNeededEvent.Callback, TSBSimpleSSLServerDataEvent.Callback, TSBSimpleSSLServerRemoteDecryptEvent.Callback, TSBSimpleSSLServerRemoteSignEvent.Callback
{
	/**
	 * 1 when the last TLS error callback reported a remote error, 0 when it was local; it stays 0
	 * until the first error arrives.
	 */
	protected int errorOrigin;
	/**
	 * Set only when the owner implements WebSocketEvents. Every notification and callback checks
	 * it for null, so without a listener events are dropped and the listener-answered callbacks
	 * fall back to their defaults.
	 */
	protected WebSocketEvents listener;
	protected TElSimpleSSLServer server;
	protected TElSessionPool sessionPool;
	/**
	 * The certificate list this object owns. start() loads it into certStorage only when it is
	 * non-empty.
	 */
	protected CertificateWrapperList certificates;
	/**
	 * Either the same object as certificates or null after setActiveCertificates(null). It is
	 * never a caller's list, because that method copies into certificates.
	 */
	protected CertificateWrapperList activeCertificates;
	/**
	 * Filled from certificates in start() and cleared in every stop(), so each start reloads from
	 * the current list.
	 */
	protected TElMemoryCertStorage certStorage;
	protected ServerConfigurator settings;
	protected ConnectionOptions networkSettings;
	protected CertificateWrapperList clientCertificates;
	/**
	 * Client chosen by registerClient. The PSK identity hint accessors act on this client's
	 * connection and throw while it is null.
	 */
	protected SessionInfo pinnedClient;
	protected boolean dualStack;
	/**
	 * 0 turns client authentication off, 1 requests a client certificate and any other value
	 * requires one. The value only takes effect at the next start().
	 */
	protected int clientAuthMode;
	/**
	 * 1 for a non-fatal error and 2 for a fatal one. Initialised to 1 and overwritten by each TLS
	 * error callback.
	 */
	protected int errorSeverity;
	/**
	 * Its flags value picks the external-crypto mode in start(): 2 turns on remote signing and
	 * decryption, and 3 or 4 are rejected.
	 */
	protected FileEntry cryptoSettings;
	/**
	 * The listener is bound before the server is built, and createServer is a factory that
	 * subclasses may override. The server's own defaults are set and its event handlers registered
	 * before any setting can be applied.
	 */
	public TlsServerBridge(Object owner, Object options) {
		super(owner, options);
		bindListener(owner, options);
		server = createServer();
		sessionPool = new TElSessionPool();
		certificates = new CertificateWrapperList();
		// Both fields start as the same object, which is what makes setActiveCertificates treat
		// the owned list as already active.
		activeCertificates = certificates;
		certStorage = new TElMemoryCertStorage(null);
		settings = new ServerConfigurator();
		networkSettings = new ConnectionOptions();
		clientCertificates = new CertificateWrapperList();
		pinnedClient = null;
		dualStack = false;
		clientAuthMode = 0;
		errorSeverity = 1;
		server.setCommonName("ObnoRix");
		server.setForceCertificateChain(true);
		cryptoSettings = new FileEntry();
		server.setOnAccept(new TSBTCPServerAcceptEvent(this));
		server.setOnConnect(new TSBTCPServerConnectEvent(this));
		server.setOnDisconnect(new TSBTCPServerDisconnectEvent(this));
		server.setOnOpenConnection(new TSBOpenConnectionEvent(this));
		server.setOnCloseConnection(new TSBCloseConnectionEvent(this));
		server.setOnSSLError(new TSBErrorEvent(this));
		server.setOnDataFromClient(new TSBSimpleSSLServerDataEvent(this));
		server.setOnCertificateValidate(new TSBCertificateValidateEvent(this));
		server.setOnException(new TSBTCPServerInternalExceptionEvent(this));
		server.setOnKeyNeeded(new TSBServerKeyNeededEvent(this));
		server.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this));
		server.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this));
		server.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this));
		server.setOnListeningStopped(new TSBTCPServerListeningStoppedEvent(this));
		Registry.getInstance().initialize();
	}
	public String getCommonName() {
		return server.getCommonName();
	}
	public int getPort() {
		return server.getPort();
	}
	public int getBoundPort() {
		return server.getBoundPort();
	}
	public CertificateWrapperList getActiveCertificates() {
		return activeCertificates;
	}
	public int getPortRangeFrom() {
		return server.getPortRangeFrom();
	}
	public int getPortRangeTo() {
		return server.getPortRangeTo();
	}
	public int getSessionTimeout() {
		return server.getSessionTimeout();
	}
	public int getHandshakeTimeout() {
		return server.getHandshakeTimeout();
	}
	public SslSettings getSettings() {
		return settings;
	}
	public ConnectionOptions getNetworkSettings() {
		return networkSettings;
	}
	public int getErrorOrigin() {
		return errorOrigin;
	}
	public int getErrorSeverity() {
		return errorSeverity;
	}
	public SessionInfo getPinnedClient() {
		return pinnedClient;
	}
	public CertificateWrapperList getClientCertificates() {
		return clientCertificates;
	}
	public FileEntry getCryptoSettings() {
		return cryptoSettings;
	}
	public boolean isDualStack() {
		return dualStack;
	}
	public String getTlsExtensions() {
		return settings.getTlsExtensions();
	}
	public int getClientAuthMode() {
		return clientAuthMode;
	}
	/**
	 * Reads the hint from the per-connection extensions of the pinned client's thread. It returns
	 * an empty string when that thread has no SSL server or no extensions, and it throws when
	 * nothing is pinned or the connection is gone.
	 */
	public String getPreSharedIdentityHint() {
		String preSharedIdentityHintRet = CoreUtils.emptyString();
		if (pinnedClient == null) {
			CoreUtils.throwIntError(1048579, "This operation requires a client entry to be pinned");
		}
		TElSimpleSSLServerThread clientThread;
		{
			// The stored connection id is a long, but the server looks threads up by int, so it is
			// narrowed here.
			TElTCPServerClientThread threadById = server.getClientThreadByID((int)(pinnedClient.getConnectionId()));
			clientThread = (threadById instanceof TElSimpleSSLServerThread) ? (TElSimpleSSLServerThread)threadById : null;
		}
		if (clientThread == null) {
			CoreUtils.throwIntError(1048577, "Cannot find a connection with the specified connectionID");
		}
		if (clientThread.getSSLServer() != null && clientThread.getSSLServer().getExtensions() != null) {
			preSharedIdentityHintRet = clientThread.getSSLServer().getExtensions().getPSKIdentityHint();
		}

		return preSharedIdentityHintRet;
	}
	/**
	 * Builds one line per client as the server lists them, each ending in CR LF. Two clients give
	 * "c1\r\nc2\r\n"; no clients give "".
	 */
	public String getClientList() {
		String clientListRet = "";
		TElStringList list = new TElStringList();
		try {
			server.listClients(list);
			int count = list.getCount();
			for (int i = 0; i < count; i++) {
				clientListRet = concatNullable(concatNullable(clientListRet, list.getString(i)), "\r\n");
			}

		} finally {
			CoreUtils.ignore(list);
		}
		return clientListRet;
	}
	/**
	 * Maps a callback sender to its connection id. A sender that is not a client thread maps to
	 * -1, so listener events that are not tied to a connection carry -1.
	 */
	protected long toConnectionId(TObject client) {
		TElTCPServerClientThread thread = (client instanceof TElTCPServerClientThread) ? (TElTCPServerClientThread)client : null;
		return (thread != null) ? thread.getConnectionId() : -1L;
	}
	protected TElSimpleSSLServer createServer() {
		return new TElSimpleSSLServer();
	}
	/**
	 * The options argument is not used here; subclasses may override this to bind a listener some
	 * other way.
	 */
	protected void bindListener(Object owner, Object options) {
		if (owner instanceof WebSocketEvents) {
			listener = (WebSocketEvents)owner;
		}
	}
	/**
	 * Reports the listening endpoint as "address:port". For example, port 8443 on address A gives
	 * "A:8443".
	 */
	protected void notifyListeningStarted(String address, int port) {
		if (listener != null) {
			listener.fireNotification("ListeningStarted", concatNullable(concatNullable(address, ":"), CoreUtils.toStringNullable(port)));
		}
	}
	/**
	 * Keys are matched case-insensitively. Most keys write straight through to the server, while
	 * ClientAuth and DualStack only set fields that start() applies. Unknown keys go to the base
	 * class. PreSharedIdentityHint throws unless a client is pinned.
	 */
	@Override
	protected void applySetting(String key, String value) {
		if (CoreUtils.equalsIgnoreCaseNullable(key, "Host")) {
			setHost(ValueConverter.DEFAULT.asText(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "WebsiteName")) {
			setCommonName(ValueConverter.DEFAULT.asText(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "Port")) {
			// 443 is passed to parseInt as the fallback value.
			setPort(ValueConverter.DEFAULT.parseInt(value, 443));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "PortRangeFrom")) {
			setPortRangeFrom(ValueConverter.DEFAULT.validateInt(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "PortRangeTo")) {
			setPortRangeTo(ValueConverter.DEFAULT.validateInt(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SessionTimeout")) {
			setSessionTimeout(ValueConverter.DEFAULT.validateInt(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "HandshakeTimeout")) {
			setHandshakeTimeout(ValueConverter.DEFAULT.validateInt(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "TLSExtensions")) {
			setTlsExtensions(ValueConverter.DEFAULT.asText(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "ClientAuth")) {
			setClientAuthMode(ValueConverter.DEFAULT.validateInt(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "DualStack")) {
			setDualStack(ValueConverter.DEFAULT.validateBoolean(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SleepLen")) {
			server.setSleepLen(ValueConverter.DEFAULT.validateInt(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "PreSharedIdentityHint")) {
			setPreSharedIdentityHint(ValueConverter.DEFAULT.asText(value));
		} else {
			super.applySetting(key, value);
		}
	}
	/**
	 * Narrows the id to int before closing the client. false is returned when closeClient reports
	 * failure, or when wrapException returns normally after an exception.
	 */
	public boolean disconnect(long clientId, boolean force) {
		boolean disconnectRet;
		requireActive();
		try {
			disconnectRet = server.closeClient((int)(clientId), force);
		} catch (Exception e) {
			StreamUtils.wrapException(e, "Disconnect failed");
			disconnectRet = false;
		}

		return disconnectRet;
	}
	public static class ValueConverter extends BaseSigner.ValueConverter {
		public static final ValueConverter DEFAULT = new ValueConverter();

		protected ValueConverter() {
		}
	}
	/**
	 * Scans every client thread for the matching connection and derives keying material from that
	 * connection's SSL state, with the label encoded as UTF-8. When no thread matches, the result
	 * is an empty array.
	 */
	public byte[] exportKeyingMaterial(long connectionId, String label, byte[] context, int length) {
		byte[] exportKeyingMaterialRet = CoreUtils.emptyBytes();
		requireActive();
		{
			int count = server.getThreadCount();
			for (int i = 0; i < count; i++) {
				TElTCPServerClientThread clientThread = server.getClientThread(i);
				TElSimpleSSLServerThread thread;
				thread = (clientThread instanceof TElSimpleSSLServerThread) ? (TElSimpleSSLServerThread)clientThread : null;
				if (thread != null && thread.getConnectionId() == connectionId) {
					exportKeyingMaterialRet = thread.getSSLServer().generateExporter(SBStrUtils.strToUTF8(label), context, length);
					// Connection ids are unique per thread, so the first match ends the scan.
					break;
				}
			}

		}
		return exportKeyingMaterialRet;
	}
	/**
	 * Mirrors applySetting and adds BoundPort and BoundAddress, which can only be read. Reading
	 * PreSharedIdentityHint throws when no client is pinned.
	 */
	@Override
	protected String readSetting(String key) {
		String readSettingRet;
		if (CoreUtils.equalsIgnoreCaseNullable(key, "Host")) {
			readSettingRet = ValueConverter.DEFAULT.asIs(getHost());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "WebsiteName")) {
			readSettingRet = ValueConverter.DEFAULT.asIs(getCommonName());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "Port")) {
			readSettingRet = ValueConverter.DEFAULT.formatLong(getPort());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "PortRangeFrom")) {
			readSettingRet = ValueConverter.DEFAULT.formatLong(getPortRangeFrom());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "PortRangeTo")) {
			readSettingRet = ValueConverter.DEFAULT.formatLong(getPortRangeTo());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SessionTimeout")) {
			readSettingRet = ValueConverter.DEFAULT.formatLong(getSessionTimeout());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "HandshakeTimeout")) {
			readSettingRet = ValueConverter.DEFAULT.formatLong(getHandshakeTimeout());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "TLSExtensions")) {
			readSettingRet = ValueConverter.DEFAULT.asIs(getTlsExtensions());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "ClientAuth")) {
			readSettingRet = ValueConverter.DEFAULT.formatLong(getClientAuthMode());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "DualStack")) {
			readSettingRet = ValueConverter.DEFAULT.formatBoolean(isDualStack());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SleepLen")) {
			readSettingRet = ValueConverter.DEFAULT.formatLong(server.getSleepLen());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "PreSharedIdentityHint")) {
			readSettingRet = ValueConverter.DEFAULT.asIs(getPreSharedIdentityHint());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "BoundPort")) {
			readSettingRet = ValueConverter.DEFAULT.formatLong(getBoundPort());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "BoundAddress")) {
			readSettingRet = ValueConverter.DEFAULT.asIs(server.getBoundAddress());
		} else {
			readSettingRet = super.readSetting(key);
		}
		return readSettingRet;
	}
	public void sendData(long clientId, byte[] data) {
		requireActive();
		try {
			server.sendData((int)(clientId), data);
		} catch (Exception e) {
			StreamUtils.wrapException(e, "Failed to send data");
		}

	}
	/**
	 * Copies the given entries into the owned list rather than keeping the caller's list. Passing
	 * the active list itself does nothing, and passing null empties the owned list and sets the
	 * active reference to null. The change reaches the server only at the next start().
	 */
	public void setActiveCertificates(CertificateWrapperList certList) {
		if (certList != activeCertificates && certList != certificates) {
			if (certList != null) {
				certificates.copyFrom(certList);
				activeCertificates = certificates;
			} else {
				certificates.clear();
				activeCertificates = null;
			}

		}
	}
	/**
	 * Exceptions that carry a library error code report that code. Any other exception reports the
	 * fixed fallback code also used by the internal exception callback. The connection id is -1
	 * because the error is not tied to a client.
	 */
	public void reportError(Exception error) {
		if (listener != null) {
			int code;
			if (error instanceof EElTCPServerError) {
				code = ((EElTCPServerError)error).getErrorCode();
			} else if (error instanceof EObnoRixError) {
				code = ((EObnoRixError)error).getErrorCode();
			} else {
				code = 425721857;
			}

			listener.fireError(-1L, code, error.getMessage());
		}
	}
	protected void notifyListeningStopped(String address, int port) {
		if (listener != null) {
			listener.fireNotification("ListeningStopped", concatNullable(concatNullable(address, ":"), CoreUtils.toStringNullable(port)));
		}
	}
	/**
	 * Sends data to every client thread except the one whose id equals sourceId. Each send failure
	 * is wrapped on its own, so one failing client does not prevent sends to the ones before it.
	 */
	public void broadcastData(long sourceId, byte[] data) {
		requireActive();
		{
			int count = server.getThreadCount();
			for (int i = 0; i < count; i++) {
				TElTCPServerClientThread thread = server.getClientThread(i);
				if (thread.getConnectionId() != sourceId) {
					try {
						server.sendData((int)(thread.getConnectionId()), data);
					} catch (Exception e) {
						StreamUtils.wrapException(e, "Failed to send data");
					}

				}
			}

		}
	}
	public void setPort(int port) {
		server.setPort(port);
	}
	/**
	 * Fetches the connection info and the peer's certificates into temporary objects, then
	 * replaces the pinned client. clientCertificates is rebuilt from that store, so it always
	 * describes the most recently pinned client.
	 */
	public void registerClient(long clientId) {
		requireActive();
		TElSimpleSSLServerConnectionInfo info = new TElSimpleSSLServerConnectionInfo();
		try {
			TElMemoryCertStorage store = new TElMemoryCertStorage();
			try {
				server.getConnectionInfo((int)(clientId), info, store);
				if (pinnedClient != null) {
					CoreUtils.ignore(pinnedClient);
				}
				pinnedClient = new SessionInfo(clientId, info.getAddress(), info.getPort());
				pinnedClient.setConnectionInfo(info);
				clientCertificates.clear();
				{
					int count = store.getCount();
					for (int i = 0; i < count; i++) {
						// Each peer certificate is saved to a byte buffer and wrapped over its
						// whole length. A null buffer is wrapped with length 0.
						byte[] certData = store.getCertificate(i).saveToBuffer("", 1);
						clientCertificates.addAndIndex(new CertificateWrapper(certData, 0, certData != null ? certData.length : 0));
					}

				}
			} finally {
				CoreUtils.ignore(store);
			}
		} finally {
			CoreUtils.ignore(info);
		}
	}
	/**
	 * Sends the event name with details formatted as "id|details". Client 7 with details D gives
	 * "7|D".
	 */
	protected void notifyClientEvent(long clientId, String event, String details) {
		if (listener != null) {
			listener.fireNotification(event, concatNullable(concatNullable(CoreUtils.toStringNullable(clientId), "|"), details));
		}
	}
	public void setPortRangeFrom(int value) {
		server.setPortRangeFrom(value);
	}
	protected void notifyHandshake(long connectionId, String hostName) {
		if (listener != null) {
			// The listener receives a fresh false flag, and its answer is not read back.
			listener.fireTLSHandshake(connectionId, hostName, new boolean[] { false });
		}
	}
	/**
	 * The false result covers both a failed keep-alive and a wrapped exception that returns
	 * normally.
	 */
	public boolean sendKeepAlive(long connectionId) {
		boolean sendKeepAliveRet;
		requireActive();
		try {
			sendKeepAliveRet = server.sendKeepAlive((int)(connectionId));
		} catch (Exception e) {
			StreamUtils.wrapException(e, "Failed to send data");
			sendKeepAliveRet = false;
		}

		return sendKeepAliveRet;
	}
	public void setPortRangeTo(int value) {
		server.setPortRangeTo(value);
	}
	public void sendText(long clientId, String text) {
		requireActive();
		try {
			server.sendText((int)(clientId), text);
		} catch (Exception e) {
			StreamUtils.wrapException(e, "Failed to send data");
		}

	}
	public void setDualStack(boolean enabled) {
		dualStack = enabled;
	}
	public void setSessionTimeout(int seconds) {
		server.setSessionTimeout(seconds);
	}
	/**
	 * Works like broadcastData but sends text through the server's text send.
	 */
	public void broadcastText(long sourceId, String text) {
		requireActive();
		{
			int count = server.getThreadCount();
			for (int i = 0; i < count; i++) {
				TElTCPServerClientThread thread = server.getClientThread(i);
				if (thread.getConnectionId() != sourceId) {
					try {
						server.sendText((int)(thread.getConnectionId()), text);
					} catch (Exception e) {
						StreamUtils.wrapException(e, "Failed to send data");
					}

				}
			}

		}
	}
	public void setHost(String host) {
		server.setHost(host);
	}
	public void setHandshakeTimeout(int seconds) {
		server.setHandshakeTimeout(seconds);
	}
	public void setCommonName(String name) {
		server.setCommonName(name);
	}
	public void setErrorOrigin(int value) {
		errorOrigin = value;
	}
	public void setTlsExtensions(String enabled) {
		settings.setTlsExtensions(enabled);
	}
	public void setErrorSeverity(int value) {
		errorSeverity = value;
	}
	/**
	 * Writes the hint into the pinned connection's extensions. It has the same preconditions as
	 * the getter and does nothing when that connection has no extensions.
	 */
	public void setPreSharedIdentityHint(String preSharedIdentityHint) {
		if (pinnedClient == null) {
			CoreUtils.throwIntError(1048579, "This operation requires a client entry to be pinned");
		}
		TElSimpleSSLServerThread clientThread;
		{
			TElTCPServerClientThread threadById = server.getClientThreadByID((int)(pinnedClient.getConnectionId()));
			clientThread = (threadById instanceof TElSimpleSSLServerThread) ? (TElSimpleSSLServerThread)threadById : null;
		}
		if (clientThread == null) {
			CoreUtils.throwIntError(1048577, "Cannot find a connection with the specified connectionID");
		}
		if (clientThread.getSSLServer() != null && clientThread.getSSLServer().getExtensions() != null) {
			clientThread.getSSLServer().getExtensions().setPSKIdentityHint(preSharedIdentityHint);
		}

	}
	public void setClientAuthMode(int value) {
		clientAuthMode = value;
	}
	/**
	 * Fails if the server is already active. Every field-held setting is pushed to the server
	 * before setActive(true), because the server reads them when it starts. The intercept hook
	 * runs just before activation and receives the configured server.
	 */
	public void start() {
		if (server.getActive()) {
			CoreUtils.throwIntError(1048579, "The server is already in active state");
		}
		if (certificates != null && certificates.count() > 0) {
			PgpStorageUtils.loadCertList(certificates, certStorage, true);
			server.setCertStorage(certStorage);
		}
		// settings is applied first, so the explicit values set below take precedence over
		// anything it configures on the same properties.
		settings.configureSimpleServer(server);
		server.setUseIPv6(networkSettings.isUseIPv6());
		server.getSocketSettings().setDualStack(dualStack);
		server.setIncomingSpeedLimit(networkSettings.getIncomingSpeedLimit());
		server.setOutgoingSpeedLimit(networkSettings.getOutgoingSpeedLimit());
		String host = networkSettings.getLocalAddress();
		// A non-empty local address from networkSettings replaces the host set through setHost or
		// the Host setting.
		if ((host != null ? host.length() : 0) > 0) {
			server.setHost(networkSettings.getLocalAddress());
		}
		if (clientAuthMode == 0) {
			server.setClientAuthentication(false);
		} else {
			server.setClientAuthentication(true);
			if (clientAuthMode == 1) {
				server.setAuthenticationLevel(TSBAuthenticationLevel.alRequestCert);
			} else {
				server.setAuthenticationLevel(TSBAuthenticationLevel.alRequireCert);
			}

		}
		// Sessions are cached for resumption only when the settings ask for it. Otherwise no pool
		// is attached.
		server.setSessionPool(settings.isSessionResume() ? sessionPool : null);
		// Turns on the max-fragment-length extension at server level when the list contains
		// "+mfl". Each connection can still change it in the extensions-prepared callback.
		if (SBStrUtils.stringIndexOf(settings.getTlsExtensions(), "+mfl") >= 1) {
			server.getExtensions().getMaxFragmentLength().setEnabled(true);
		}
		// Mode 2 sends private-key operations to the listener through the remote sign and decrypt
		// callbacks, using certificate index 0. Modes 3 and 4 throw here, and any other value
		// leaves local keys in use.
		if (getCryptoSettings().flags == 2) {
			server.getRemoteSigningParams().setCertificateIndex(0);
			server.setOnRemoteSign(new TSBSimpleSSLServerRemoteSignEvent(this));
			server.setOnRemoteDecrypt(new TSBSimpleSSLServerRemoteDecryptEvent(this));
		} else if (getCryptoSettings().flags == 3 || getCryptoSettings().flags == 4) {
			CoreUtils.throwIntError(1048577, "Unsupported external crypto mode");
		}

		try {
			fireIntercept(0, "CTLSServer.BeforeStartServer.TLSServer", server);
			server.setActive(true);
		} catch (Exception e) {
			StreamUtils.wrapException(e, "Failed to start the server");
		}

	}
	/**
	 * Deactivates only when active, after the intercept hook. certStorage is cleared in the
	 * finally block, so it is emptied even when stopping fails or the server was not running.
	 */
	public void stop() {
		try {
			if (server.getActive()) {
				try {
					fireIntercept(0, "CTLSServer.BeforeStopServer.TLSServer", server);
					server.setActive(false);
				} catch (Exception e) {
					StreamUtils.wrapException(e, "Failed to stop the server");
				}

			}
		} finally {
			certStorage.clear();
		}
	}
	public boolean isActive() {
		return server.getActive();
	}
	public String getHost() {
		return server.getHost();
	}
	/**
	 * A certificate that has a chain but is not that chain's first certificate is accepted without
	 * asking the listener. The first certificate, or a certificate with no chain, is accepted only
	 * if the listener sets the flag. With no listener it is rejected.
	 */
	@Override
	public void tsbCertificateValidateEventCallback(TObject Sender, TElX509Certificate X509Certificate, TElX509CertificateValidateResult ValidationResult) {
				TSBCertificateValidity validity;
		if (X509Certificate.getChain() != null && !X509Certificate.getChain().getCertificate(0).equals(X509Certificate)) {
			validity = TSBCertificateValidity.cvOk;
		} else {
			boolean[] accepted = new boolean[] { false };
			if (listener != null) {
				listener.fireTLSCertValidate(toConnectionId(Sender), accepted);
			}
			if (!CoreUtils.toBoolean(accepted)) {
				validity = TSBCertificateValidity.cvInvalid;
			} else {
				validity = TSBCertificateValidity.cvOk;
			}
		}
		ValidationResult.Validity = validity;
	}
	@Override
	public void tsbCloseConnectionEventCallback(TObject Sender, TSBCloseReason Reason) {
		if (listener != null) {
			listener.fireTLSShutdown(toConnectionId(Sender));
		}
	}
	@Override
	public void tsbErrorEventCallback(TObject Sender, int ErrorCode, boolean Fatal, boolean Remote) {
		// A fatal TLS error sets the severity to 2 and a non-fatal one sets it back to 1, the value
		// set in the constructor. errorOrigin is set to 1 only when the peer reported the error.
		if (Fatal) {
			errorSeverity = 2;
		} else {
			errorSeverity = 1;
		}
		errorOrigin = Remote ? 1 : 0;
		// For error code 10 the message reads "TLS connection error 10 (0x" followed by formatHex
		// of the code with width 8, then the fatal and remote flags.
		if (listener != null) {
			String message = concatNullable("TLS connection error ", CoreUtils.toStringNullable(ErrorCode)) + " (0x";
			message = concatNullable(message, CoreUtils.formatHex(ErrorCode, 8)) + ") (fatal: ";
			message = concatNullable(message, CoreUtils.formatBoolean(Fatal)) + ", remote: ";
			message = concatNullable(message, CoreUtils.formatBoolean(Remote)) + ")";
			listener.fireError(toConnectionId(Sender), ErrorCode, message);
		}
	}
	/**
	 * Applies the configured extension list to each new connection. Entries may be separated by
	 * commas or semicolons, and each one is a sign followed by a name. "+" enables the extension,
	 * "-" disables it, "*" leaves it as is, and entries with any other first character are
	 * skipped.
	 */
	@Override
	public final void tsbExtensionsPreparedEventCallback(TObject Sender, TSBSSLExtensionDisposition Side) {
		if (!(Sender instanceof TElSimpleSSLServerThread)) {
			return;
		}
		String extensionList = settings.getTlsExtensions();
		if ((extensionList != null ? extensionList.length() : 0) == 0) {
			return;
		}
		// This local is the per-connection TLS engine and shadows the server field. Changes made
		// through it affect only this connection.
		TElSSLServer server;
		server = (Sender instanceof TElSimpleSSLServerThread) ? ((TElSimpleSSLServerThread)Sender).getSSLServer() : null;
		if (server == null) {
			return;
		}
		// Commas become semicolons before splitting, so "+ecpoints,-heartbeat" becomes the entries
		// "+ecpoints" and "-heartbeat". ECPoints is then enabled and Heartbeat disabled.
		String[] exts = SBStrUtils.stringSplit(SBStrUtils.stringReplace(settings.getTlsExtensions(), ",", ";"), ';', true);
		{
			int count = exts != null ? exts.length : 0;
			for (int i = 0; i < count; i++) {
				int opcode;
				if (exts[i].charAt(CoreUtils.baseIndex()) == '-') {
					opcode = -1;
				} else if (exts[i].charAt(CoreUtils.baseIndex()) == '+') {
					opcode = 1;
				} else if (exts[i].charAt(CoreUtils.baseIndex()) == '*') {
					opcode = 0;
				} else {
					continue;
				}
				// Drops the sign character so that only the name, and any bracketed argument,
				// remain.
				String extName = SBStrUtils.stringSubstring(exts[i], 2);
				int brpos = SBStrUtils.stringIndexOf(extName, '(');
				if (brpos >= 1) {
					// the bracketed argument is extracted but not used
					String argument = SBStrUtils.stringSubstring(extName, brpos);
					if (SBStrUtils.stringStartsWith(argument, "(")) {
						argument = SBStrUtils.stringSubstring(argument, 2);
					}
					if (SBStrUtils.stringEndsWith(argument, ")")) {
						argument = SBStrUtils.stringSubstring(argument, 1, (argument != null ? argument.length() : 0) - 1);
					}
					// Keeps the part before the bracket, so "+psk(x)" yields the name "psk".
					extName = SBStrUtils.stringSubstring(extName, 1, brpos - 1);
				}
				// Lowercasing makes names case-insensitive, so "+ECPoints" matches "ecpoints".
				// Names that match no branch below are ignored.
				extName = SBStrUtils.stringToLower(extName);
				if (SBStrUtils.stringEquals(extName, "ecpoints")) {
					if (opcode == 1) {
						server.getExtensions().getECPoints().setEnabled(true);
					} else if (opcode == -1) {
						server.getExtensions().getECPoints().setEnabled(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "reninfo")) {
					if (opcode == 1) {
						server.getExtensions().getRenegotiationInfo().setEnabled(true);
					} else if (opcode == -1) {
						server.getExtensions().getRenegotiationInfo().setEnabled(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "mfl")) {
					// Max fragment length is honoured only when the client offered it. Otherwise
					// it is disabled for this connection whatever the entry's sign, including "+".
					if (server.getPeerExtensions().getMaxFragmentLength().getEnabled()) {
						if (opcode == 1) {
							server.getExtensions().getMaxFragmentLength().setEnabled(true);
						} else if (opcode == -1) {
							server.getExtensions().getMaxFragmentLength().setEnabled(false);
						}

					} else {
						server.getExtensions().getMaxFragmentLength().setEnabled(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "strictcert")) {
					if (opcode == 1) {
						server.getExtensions().setStrictCertRequest(true);
					} else if (opcode == -1) {
						server.getExtensions().setStrictCertRequest(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "psk")) {
					if (opcode == 1) {
						server.getExtensions().getPreSharedKey().setEnabled(true);
					} else if (opcode == -1) {
						server.getExtensions().getPreSharedKey().setEnabled(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "keyshare")) {
					if (opcode == 1) {
						server.getExtensions().getKeyShare().setEnabled(true);
					} else if (opcode == -1) {
						server.getExtensions().getKeyShare().setEnabled(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "cas")) {
					if (opcode == 1) {
						server.getExtensions().getCertificateAuthorities().setEnabled(true);
					} else if (opcode == -1) {
						server.getExtensions().getCertificateAuthorities().setEnabled(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "certstatus")) {
					if (opcode == 1) {
						server.getExtensions().getCertificateStatus().setEnabled(true);
					} else if (opcode == -1) {
						server.getExtensions().getCertificateStatus().setEnabled(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "trunchmac")) {
					if (opcode == 1) {
						server.getExtensions().getTruncatedHMAC().setEnabled(true);
					} else if (opcode == -1) {
						server.getExtensions().getTruncatedHMAC().setEnabled(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "eccurves")) {
					if (opcode == 1) {
						server.getExtensions().getECCurves().setEnabled(true);
					} else if (opcode == -1) {
						server.getExtensions().getECCurves().setEnabled(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "stateless")) {
					if (opcode == 1) {
						server.getExtensions().setStatelessTLS(true);
					} else if (opcode == -1) {
						server.getExtensions().setStatelessTLS(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "hashtypes")) {
					if (opcode == 1) {
						server.getExtensions().getCertHashTypes().setEnabled(true);
					} else if (opcode == -1) {
						server.getExtensions().getCertHashTypes().setEnabled(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "heartbeat")) {
					if (opcode == 1) {
						server.getExtensions().getHeartbeat().setEnabled(true);
					} else if (opcode == -1) {
						server.getExtensions().getHeartbeat().setEnabled(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "sigalgs")) {
					if (opcode == 1) {
						server.getExtensions().getSignatureAlgorithms().setEnabled(true);
					} else if (opcode == -1) {
						server.getExtensions().getSignatureAlgorithms().setEnabled(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "srp")) {
					if (opcode == 1) {
						server.getExtensions().getSRP().setEnabled(true);
					} else if (opcode == -1) {
						server.getExtensions().getSRP().setEnabled(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "ems")) {
					if (opcode == 1) {
						server.getExtensions().getExtendedMasterSecret().setEnabled(true);
					} else if (opcode == -1) {
						server.getExtensions().getExtendedMasterSecret().setEnabled(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "versions")) {
					if (opcode == 1) {
						server.getExtensions().getSupportedVersions().setEnabled(true);
					} else if (opcode == -1) {
						server.getExtensions().getSupportedVersions().setEnabled(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "cookie")) {
					if (opcode == 1) {
						server.getExtensions().getCookie().setEnabled(true);
					} else if (opcode == -1) {
						server.getExtensions().getCookie().setEnabled(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "appproto")) {
					if (opcode == 1) {
						server.getExtensions().getAppLayerProtocolNegotiation().setEnabled(true);
					} else if (opcode == -1) {
						server.getExtensions().getAppLayerProtocolNegotiation().setEnabled(false);
					}

				} else if (SBStrUtils.stringEquals(extName, "oidfilters")) {
					if (opcode == 1) {
						server.getExtensions().getOIDFilters().setEnabled(true);
					} else if (opcode == -1) {
						server.getExtensions().getOIDFilters().setEnabled(false);
					}

				} 

			}

		}
	}
	/**
	 * Handles only ClientHello extensions on client threads. The listener is told about every
	 * handshake, and the server names are reported separately only when the client sent at least
	 * one.
	 */
	@Override
	public final void tsbExtensionsReceivedEventCallback(TObject Sender, TSBSSLExtensionDisposition Side) {
		if (!(Sender instanceof TElSimpleSSLServerThread)) {
			return;
		}
		TElSSLServer server;
		server = (Sender instanceof TElSimpleSSLServerThread) ? ((TElSimpleSSLServerThread)Sender).getSSLServer() : null;
		if (server == null) {
			return;
		}
		if (Side == TSBSSLExtensionDisposition.tedClientHello) {
			String clientInfo = CoreUtils.emptyString();
			if (server.getPeerExtensions().getServerName().getEnabled()) {
				{
					int count = server.getPeerExtensions().getServerName().getCount();
					for (int i = 0; i < count; i++) {
						if (CoreUtils.isNullOrEmpty(clientInfo)) {
							// Names are joined with single spaces, so the names alpha and beta
							// give "alpha beta".
							clientInfo = server.getPeerExtensions().getServerName().getName(i).getName();
						} else {
							clientInfo = concatNullable(concatNullable(clientInfo, " "), server.getPeerExtensions().getServerName().getName(i).getName());
						}

					}

				}
			}
			notifyHandshake(toConnectionId(Sender), clientInfo);
			if (!CoreUtils.isNullOrEmpty(clientInfo)) {
				notifyClientEvent(toConnectionId(Sender), "TLSExtensions.ServerName", clientInfo);
			}

		}
	}
	@Override
	public void tsbOpenConnectionEventCallback(TObject Sender) {
		if (listener != null) {
			listener.fireTLSEstablished(toConnectionId(Sender));
		}
	}
	/**
	 * Asks the listener for the pre-shared key for the client's identity, decoded from UTF-8, and
	 * offers the suggested cipher suite by name. The listener returns the key as hex and may
	 * return another suite name, which is mapped back. Any failure yields an empty key and suite
	 * 0. With no listener the result is null.
	 */
	@Override
	public byte[] tsbServerKeyNeededEventCallback(TObject Sender, byte[] Identity, TSBInteger SuggestedSymmetricAlgorithm) {
				byte[] Key;
		if (listener != null) {
			String[] preSharedKeyRef = new String[] { "" };
			String[] algorithmRef = new String[] { ClientConfigurator.cipherSuiteName(SuggestedSymmetricAlgorithm.value) };
			listener.fireTLSPSK(toConnectionId(Sender), SBStrUtils.utf8ToStr(Identity), preSharedKeyRef, algorithmRef);
			try {
				Key = CoreUtils.hexToBytes(CoreUtils.unpackString(preSharedKeyRef));
				SuggestedSymmetricAlgorithm.value = ClientConfigurator.findCipherSuite(CoreUtils.unpackString(algorithmRef));
			} catch (Throwable fatalException) {
				Key = SBUtils.emptyArray();
				SuggestedSymmetricAlgorithm.value = 0;
			}

		} else {
			Key = null;
		}
		return Key;
	}
	@Override
	public void tsbSimpleSSLServerDataEventCallback(TObject Sender, long ClientID, byte[] Data) {
		if (listener != null) {
			listener.fireData(ClientID, Data);
		}
	}
	/**
	 * Hex-encodes the data and asks the listener to run a "decrypt" operation, adding
	 * "Scheme=PKCS1" only for RSA. The hex answer is decoded as the result. A failure yields an
	 * empty array, and having no listener yields null.
	 */
	@Override
	public byte[] tsbSimpleSSLServerRemoteDecryptEventCallback(TObject Sender, long ClientID, TElPublicKeyMaterial KeyMaterial, TElPublicKeyCrypto Crypto, byte[] Data) {
				byte[] remoteDecryptEventCallbackRet;
		if (listener != null) {
			try {
				String scheme = "";
				String data = CoreUtils.bytesToHex(Data, 0, Data != null ? Data.length : 0);
				if (Crypto instanceof TElRSAPublicKeyCrypto) {
					scheme = "Scheme=PKCS1";
				}
				String[] resultRef = new String[] { "" };
				listener.fireExternalSign(ClientID, "decrypt", "", scheme, data, resultRef);
				remoteDecryptEventCallbackRet = CoreUtils.hexToBytes(CoreUtils.unpackString(resultRef));
			} catch (Throwable error) {
				remoteDecryptEventCallbackRet = SBUtils.emptyArray();
			}

		} else {
			remoteDecryptEventCallbackRet = null;
		}

		return remoteDecryptEventCallbackRet;
	}
	/**
	 * Describes the signing request in an options string. A PKCS#1 RSA signature whose input is
	 * already a hash gives "InputIsHash=1;Scheme=PKCS1", and PSS adds salt size, trailer field,
	 * MGF algorithm and label. The listener's hex answer becomes the signature, a failure gives an
	 * empty array and having no listener gives null.
	 */
	@Override
	public byte[] tsbSimpleSSLServerRemoteSignEventCallback(TObject Sender, long ClientID, TElPublicKeyMaterial KeyMaterial, TElPublicKeyCrypto Crypto, byte[] Data) {
				byte[] remoteSignEventCallbackRet;
		if (listener != null) {
			try {
				String options = "";
				String hashAlg = "";
				String data = CoreUtils.bytesToHex(Data, 0, Data != null ? Data.length : 0);
				if (Crypto != null) {
					hashAlg = HashAlgorithms.hashAlgorithmName(Crypto.getHashAlgorithm());
					if (Crypto.getInputIsHash()) {
						options = "InputIsHash=1";
					} else {
						options = "InputIsHash=0";
					}

					if (Crypto instanceof TElRSAPublicKeyCrypto) {
						if (((TElRSAPublicKeyCrypto)Crypto).getCryptoType() == TSBRSAPublicKeyCryptoType.rsapktSSL3) {
							options = options + ";Scheme=SSL3";
						} else if (((TElRSAPublicKeyCrypto)Crypto).getCryptoType() == TSBRSAPublicKeyCryptoType.rsapktPSS) {
							options = concatNullable(options + ";Scheme=PSS;SaltSize=", CoreUtils.toStringNullable(((TElRSAPublicKeyCrypto)Crypto).getSaltSize()));
							options = concatNullable(options + ";TrailerField=", CoreUtils.toStringNullable(((TElRSAPublicKeyCrypto)Crypto).getTrailerField()));
							options = concatNullable(options + ";MGFAlgorithm=", CoreUtils.toStringNullable(((TElRSAPublicKeyCrypto)Crypto).getMGFAlgorithm()));
							options = options + ";StrLabel=";
							options = concatNullable(options, ((TElRSAPublicKeyCrypto)Crypto).getStrLabel());
						} else {
							options = options + ";Scheme=PKCS1";
						}

					}
				}
				String[] resultRef = new String[] { "" };
				listener.fireExternalSign(ClientID, "", hashAlg, options, data, resultRef);
				remoteSignEventCallbackRet = CoreUtils.hexToBytes(CoreUtils.unpackString(resultRef));
			} catch (Throwable error) {
				remoteSignEventCallbackRet = SBUtils.emptyArray();
			}

		} else {
			remoteSignEventCallbackRet = null;
		}

		return remoteSignEventCallbackRet;
	}
	/**
	 * The listener gets the server's current allow decision and may change it. Without a listener
	 * the server's decision stays as it was.
	 */
	@Override
	public void tsbtcpServerAcceptEventCallback(TObject Sender, TElSocket Socket, TSBBoolean Allow) {
		if (listener != null) {
			boolean[] accepted = new boolean[] { Allow.value };
			listener.fireAccept(Socket.getRemoteIPAddress(), Socket.getPort(), accepted);
			Allow.value = CoreUtils.toBoolean(accepted);
		}
	}
	@Override
	public void tsbtcpServerConnectEventCallback(TObject Sender, long ConnectionID, TElSocket Socket) {
		if (listener != null) {
			listener.fireConnect(ConnectionID, Socket.getRemoteIPAddress(), Socket.getPort());
		}
	}
	@Override
	public void tsbtcpServerDisconnectEventCallback(TObject Sender) {
		if (listener != null) {
			listener.fireDisconnect(toConnectionId(Sender));
		}
	}
	/**
	 * Reports the error to the listener first and only then wraps it, so the listener hears about
	 * it even if wrapping throws.
	 */
	@Override
	public final void tsbtcpServerInternalExceptionEventCallback(TObject Sender, Exception E) {
		reportError(E);
		StreamUtils.wrapException(E, 425721857, "Server listener error");
	}
	@Override
	public final void tsbtcpServerListeningStartedEventCallback(TObject Sender, String address, int port) {
		notifyListeningStarted(address, port);
	}
	@Override
	public final void tsbtcpServerListeningStoppedEventCallback(TObject Sender, String address, int port) {
		notifyListeningStopped(address, port);
	}
	/**
	 * Shared guard for every operation that needs live connections. It throws when the server is
	 * not active.
	 */
	protected void requireActive() {
		if (!server.getActive()) {
			CoreUtils.throwIntError(1048579, "The server is not active");
		}
	}
	// Appends tail to head; a null part is treated as absent.
	private static String concatNullable(String head, String tail) {
		// Two null arguments give null, and a null tail returns head unchanged.
		if (head == null) {
			return tail;
		}
		return (tail != null) ? head.concat(tail) : head;
	}
}
