/*
 * Runs a WebSocket client on top of the inherited HTTPS client. connect performs the upgrade,
 * keeps the resulting WebSocket client and socket, and starts a WebSocketPump worker. sendText,
 * sendData and ping refuse to run while workerThread is null, so that field marks a live
 * connection. Incoming frames arrive through handlers that the before-used event attaches to the
 * WebSocket client, and are forwarded to webSocketListener when one is bound. disconnect and any
 * failed connect stop the worker.
 */
package app.signing;

import obnorix.Base.TElSocket;
import obnorix.Base.TSBProgressEvent;
import obnorix.HTTPClient.TElWebSocketClient;
import obnorix.HTTPClient.TSBHTTPBeforeWebSocketClientUsedEvent;
import obnorix.HTTPClient.TSBHTTPRedirectionEvent;
import obnorix.HTTPClient.TSBWebSocketClientSession;
import obnorix.HTTPCommon.TSBWSBinaryDataEvent;
import obnorix.HTTPCommon.TSBWSPongEvent;
import obnorix.HTTPCommon.TSBWSTextDataEvent;

public class WebSocketClientAdapter extends SecureHttpClient implements TSBProgressEvent.Callback, TSBHTTPBeforeWebSocketClientUsedEvent.Callback, TSBHTTPRedirectionEvent.Callback, TSBWSBinaryDataEvent.Callback, TSBWSPongEvent.Callback, TSBWSTextDataEvent.Callback {
	private WebSocketClientEvents webSocketListener;
	protected TElWebSocketClient wsClient;
	protected WebSocketPump workerThread;
	protected TElSocket socket;
	/**
	 * Binds the listener only when owner implements WebSocketClientEvents; EventSink is not used.
	 */
	@Override
	protected void bindListener(Object owner, Object EventSink) {
		if (owner instanceof WebSocketClientEvents) webSocketListener = (WebSocketClientEvents) owner;
	}
	@Override
	protected void applySetting(String name, String value) {
		super.applySetting(name, value);
		
	}
	@Override
	protected void onSignRequest(String SignatureAlgorithm, String xSendStr, String AuthHeader, String ChallengeStr, String[] SignatureHeaders_) {
		if (webSocketListener != null) webSocketListener.fireExternalSign(SignatureAlgorithm, xSendStr, AuthHeader, ChallengeStr, SignatureHeaders_);
	}
	/**
	 * Validate is a one-element out parameter that the listener may change; with no listener it
	 * keeps its incoming value.
	 */
	@Override
	protected void onCertCheck(String Hostname, String CertChain, boolean[] Validate) {
		if (webSocketListener != null) webSocketListener.fireTLSCertValidate(Hostname, CertChain, Validate);
	}
	@Override
	protected String readSetting(String name) {
		return super.readSetting(name);
	}
	public void sendData(byte[] data) {
		if (workerThread == null) {
			CoreUtils.throwIntError(1048579, "The client is not connected");
		}
		try {
			wsClient.sendData(data);
		}
		catch (Exception e) {
			StreamUtils.throwWithMessage(e, "Failed to send data");
		}
	}
	/**
	 * The before-used handler registered here is what attaches the pong, text and binary handlers,
	 * so all frame callbacks depend on this registration.
	 */
	@Override
	protected void initEvents() {
		bindHttpClient(client);
		client.setOnRedirection(new TSBHTTPRedirectionEvent(this));
		client.setOnBeforeWebSocketClientUsed(new TSBHTTPBeforeWebSocketClientUsedEvent(this));
	}
	public void connect(String address) {
		if (CoreUtils.isNullOrEmpty(address)) {
			CoreUtils.throwIntError(1048577, "No address specified");
		}
		beforeOpenSession();
		try {
			{
				fireIntercept(0, "CWebSocketClient.BeforeConnect.HTTPSClient", client);
				TSBWebSocketClientSession session = new TSBWebSocketClientSession();
				int res_ = client.startWS(address, session);
				// wsClient and socket are stored before the status check, so they stay set after a
				// failed upgrade while workerThread stays null and isConnected stays false.
				wsClient = session.WSClient;
				socket = session.Socket;
				// 101 = Switching Protocols
				if (res_ != 101) {
					// The returned status becomes the error code; for example, a 404 reply raises
					// code 404 with "Connection failed".
					CoreUtils.throwIntError(res_, "Connection failed");
				}
				workerThread = new WebSocketPump(wsClient, socket, webSocketListener);
				workerThread.resume();
			}
		}
		catch (XmlSecurityException e) {
			// Both catches stop the worker; XmlSecurityException passes through unchanged, while
			// any other exception is wrapped with "Connection failed".
			stopClient();
			throw e;
		}
		catch (Exception e) {
			stopClient();
			StreamUtils.throwWithMessage(e, "Connection failed");
		}
	}
	public void sendText(String text) {
		if (workerThread == null) {
			CoreUtils.throwIntError(1048579, "The client is not connected");
		}
		try {
			wsClient.sendText(text);
		}
		catch (Exception e) {
			StreamUtils.throwWithMessage(e, "Failed to send data");
		}
	}
	/**
	 * Only the worker is terminated and cleared; wsClient and socket keep their references.
	 */
	protected void stopClient() {
		if (workerThread != null) {
			workerThread.terminate();
			workerThread = null;
		}
	}
	/**
	 * Needs a running worker and an active WebSocket client, so it can be false while the send
	 * methods, which check only workerThread, would still try.
	 */
	public boolean isConnected() {
		return workerThread != null && wsClient != null && wsClient.getActive();
	}
	public void disconnect() {
		fireIntercept(0, "CWebSocketClient.BeforeDisconnect.HTTPSClient", client);
		stopClient();
	}
	@Override
	public final void tsbhttpBeforeWebSocketClientUsedEventCallback(org.freepascal.rtl.TObject Sender, obnorix.HTTPClient.TElWebSocketClient WebSocketClient, obnorix.HTTPClient.TElHTTPSClient Client) throws ClassNotFoundException {
		WebSocketClient.setOnPong(new TSBWSPongEvent(this));
		WebSocketClient.setOnTextData(new TSBWSTextDataEvent(this));
		WebSocketClient.setOnBinaryData(new TSBWSBinaryDataEvent(this));
	}
	/**
	 * Every redirect is accepted, and NewLocation is not changed.
	 */
	@Override
	public void tsbhttpRedirectionEventCallback(org.freepascal.rtl.TObject Sender, String OldLocation, obnorix.Base.TSBString NewLocation, obnorix.Base.TSBBoolean Accept) {
		Accept.value = true;
	}
	@Override
	public final void tsbwsBinaryDataEventCallback(org.freepascal.rtl.TObject Sender, byte[] data, boolean last) {
		if (webSocketListener != null) webSocketListener.fireBinaryData(data, last);
	}
	@Override
	public final void tsbwsPongEventCallback(org.freepascal.rtl.TObject Sender) {
		if (webSocketListener != null) webSocketListener.fireKeepAliveResponse();
	}
	@Override
	public final void tsbwsTextDataEventCallback(org.freepascal.rtl.TObject Sender, String data, boolean last) {
		if (webSocketListener != null) webSocketListener.fireTextData(data, last);
	}
	/**
	 * Returns true once ping returns normally; a failure comes out as an exception wrapped with
	 * "Failed to send data".
	 */
	public boolean ping() {
		boolean result = false;
		if (workerThread == null) {
			CoreUtils.throwIntError(1048579, "The client is not connected");
		}
		try {
			wsClient.ping();
			result = true;
		}
		catch (Exception e) {
			StreamUtils.throwWithMessage(e, "Failed to send data");
			result = false;
		}
		return result;
	}
	public WebSocketClientAdapter(Object owner, Object listener) {
		super(owner, listener);
	}
}
