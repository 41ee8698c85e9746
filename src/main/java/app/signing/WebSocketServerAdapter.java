/*
 * Serves WebSocket connections through the inherited HTTPS server and switches WebSockets on when
 * the server is created. hookServerEvents sends pong, text, binary, authentication and request
 * events to this object. It forwards them to the HttpServerEvents listener when one is bound.
 * Sending text, data or pings first calls requireActive, and start and stop show the HTTPS server
 * to interceptors before the base class acts.
 */
package app.signing;

import obnorix.Base.TSBBoolean;
import obnorix.HTTPServer.TSBSimpleHTTPSServerAuthAttemptEvent;
import obnorix.HTTPServer.TSBSimpleHTTPSServerRequestEvent;
import obnorix.HTTPServer.TSBSimpleHTTPSWSBinaryDataEvent;
import obnorix.HTTPServer.TSBSimpleHTTPSWSPongEvent;
import obnorix.HTTPServer.TSBSimpleHTTPSWSTextDataEvent;
import obnorix.SSLServer.TElSimpleSSLServer;

public class WebSocketServerAdapter extends HttpsServerAdapter implements TSBSimpleHTTPSServerAuthAttemptEvent.Callback, TSBSimpleHTTPSWSBinaryDataEvent.Callback, TSBSimpleHTTPSWSPongEvent.Callback, TSBSimpleHTTPSWSTextDataEvent.Callback {
	/**
	 * Assigns listener only when owner implements HttpServerEvents; otherwise the field keeps its
	 * previous value.
	 */
	@Override
	protected void bindListener(Object owner, Object EventSink) {
		if (owner instanceof HttpServerEvents) listener = (HttpServerEvents) owner;
	}
	@Override
	protected void applySetting(String name, String value) {
		super.applySetting(name, value);
	}
	@Override
	protected String readSetting(String name) {
		return super.readSetting(name);
	}
	@Override
	protected void hookServerEvents() {
		httpsServer.setOnWebSocketPong(new  TSBSimpleHTTPSWSPongEvent(this));
		httpsServer.setOnWebSocketTextData(new TSBSimpleHTTPSWSTextDataEvent(this));
		httpsServer.setOnWebSocketBinaryData(new TSBSimpleHTTPSWSBinaryDataEvent(this));
		httpsServer.setOnAuthAttempt(new  TSBSimpleHTTPSServerAuthAttemptEvent(this));
		httpsServer.setOnRequest(new  TSBSimpleHTTPSServerRequestEvent(this));
	}
	/**
	 * connectionID selects which WebSocket connection receives the bytes; library failures are
	 * rewrapped with "Failed to send data".
	 */
	@Override
	public void sendData(long connectionID, byte[] data) {
		requireActive();
		try {
			httpsServer.sendWSData(connectionID, data);
		}
		catch (Exception e) {
			StreamUtils.throwWithMessage(e, "Failed to send data");
		}
	}
	@Override
	protected TElSimpleSSLServer createServer() {
		TElSimpleSSLServer server_ = super.createServer();
		// WebSockets are enabled on httpsServer, not on the server_ instance returned here.
		httpsServer.setAllowWebSockets(true);
		return server_;
	}
	/**
	 * Returns true once the ping has been sent; a failure raises an exception instead of returning
	 * false.
	 */
	@Override
	public boolean sendKeepAlive(long connectionID) {
		boolean result = false;
		requireActive();
		try {
			httpsServer.sendWSPing(connectionID);
			result = true;
		}
		catch (Exception e) {
			StreamUtils.throwWithMessage(e, "Failed to send data");
			result = false;
		}
		return result;
	}
	@Override
	public void sendText(long connectionID, String text) {
		requireActive();
		try {
			httpsServer.sendWSText(connectionID, text);
		}
		catch (Exception e) {
			StreamUtils.throwWithMessage(e, "Failed to send data");
		}
	}
	@Override
	public void start() {
		fireIntercept(0, "CWebSocketServer.BeforeStartServer.HTTPSServer", httpsServer);
		super.start();
	}
	@Override
	public void stop() {
		fireIntercept(0, "CWebSocketServer.BeforeStopServer.HTTPSServer", httpsServer);
		super.stop();
	}
	@Override
	public final void tsbSimpleHTTPSWSBinaryDataEventCallback(org.freepascal.rtl.TObject Sender, long connectionID, byte[] data, boolean last) {
		if (listener != null) (!(listener instanceof HttpServerEvents) ? null : (HttpServerEvents) listener).fireBinaryData(connectionID, data, last);
	}
	@Override
	public final void tsbSimpleHTTPSWSPongEventCallback(org.freepascal.rtl.TObject Sender, long connectionID) {
		if (listener != null) (!(listener instanceof HttpServerEvents) ? null : (HttpServerEvents) listener).fireKeepAliveResponse(connectionID);
	}
	@Override
	public final void tsbSimpleHTTPSWSTextDataEventCallback(org.freepascal.rtl.TObject Sender, long connectionID, String text, boolean last) {
		if (listener != null) (!(listener instanceof HttpServerEvents) ? null : (HttpServerEvents) listener).fireTextData(connectionID, text, last);
	}
	/**
	 * Acceptance travels through a one-element array so the listener can change it; with no
	 * listener the incoming value is written back unchanged.
	 */
	@Override
	public void tsbSimpleHTTPSServerAuthAttemptEventCallback(org.freepascal.rtl.TObject Sender, long connectionID, String AuthScheme, String Identifier, String Realm, String nonce, String opaque, TSBBoolean Accept) {
		boolean[] accept_ = CoreUtils.singletonBooleanArray(Accept.value);
		if (listener != null) (!(listener instanceof HttpServerEvents) ? null : (HttpServerEvents) listener).fireAuthAttempt(connectionID, AuthScheme, Identifier, Realm, nonce, opaque, accept_);
		Accept.value = CoreUtils.unpackBoolean(accept_);
	}
	/**
	 * Only GET requests reach the listener, which decides acceptance through the array. A POST,
	 * for example, gets status 405 and is marked accepted without consulting the listener. With no
	 * listener, Accept stays as received and no status is set.
	 */
	@Override
	public void tsbSimpleHTTPSServerRequestEventCallback(org.freepascal.rtl.TObject Sender, long connectionID, obnorix.HTTPServer.TElHTTPServerRequestParams RequestParams, obnorix.HTTPServer.TElHTTPServerResponseParams ResponseParams, TSBBoolean Accept) {
		boolean[] accept_ = CoreUtils.singletonBooleanArray(Accept.value);
		if (listener != null) {
			if (RequestParams.getMethod() == obnorix.HTTPCommon.TSBHTTPMethod.hmGet) {
				(!(listener instanceof HttpServerEvents) ? null : (HttpServerEvents) listener).fireGetRequest(connectionID, RequestParams.getURL(), accept_);
			}
			else {
				// only GET is served; anything else gets 405 Method Not Allowed
				ResponseParams.setStatusCode(405);
				accept_ = CoreUtils.singletonBooleanArray(true);
			}
		}
		Accept.value = CoreUtils.unpackBoolean(accept_);
	}
	public WebSocketServerAdapter(Object owner, Object listener) {
		super(owner, listener);
	}
}
