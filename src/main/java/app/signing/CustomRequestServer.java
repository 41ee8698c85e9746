/*
 * Serves HTTPS with custom HTTP methods enabled. Requests that use a custom method go to an
 * XmlSignatureEvents listener, and all other requests go to the base handler. Start and stop fire
 * an intercept event before the base class acts, and the send methods answer a request by its
 * handle with a JSON or XML body.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.HTTPCommon.TSBHTTPMethod;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SSLServer.TElSimpleSSLServer;

public class CustomRequestServer extends BaseServer {
	public CustomRequestServer(Object owner, Object target) {
		super(owner, target);
	}

	@Override
	protected TElSimpleSSLServer createServer() {
		TElSimpleSSLServer result = super.createServer();
		// Custom-method requests are switched on after the base class has built the server, so the
		// callback below can receive them.
		httpsServer.setAllowCustomRequests(true);
		return result;
	}

	@Override
	protected void bindListener(Object source, Object listener) {
		// Only the source argument is checked. When it is not an XmlSignatureEvents, the listener
		// field keeps its earlier value.
		if (source instanceof XmlSignatureEvents)
			this.listener = (XmlSignatureEvents) source;
	}
	
	@Override
	protected void hookServerEvents() {
		super.hookServerEvents();
	}

	public void sendJson(long requestHandle, String resourcePath, String json) {
		setResponseString(requestHandle, resourcePath, "application/json", json);
	}

	public void sendXml(long requestHandle, String resourcePath, String xml) {
		setResponseString(requestHandle, resourcePath, "application/xml", xml);
	}

	@Override
	public void start() {
		fireIntercept(0, "CRESTServer.BeforeStartServer.HTTPSServer", owner);
		super.start();
	}

	@Override
	public void stop() {
		fireIntercept(0, "CRESTServer.BeforeStopServer.HTTPSServer", owner);
		super.stop();
	}
	
	@Override
	public void tsbSimpleHTTPSServerRequestEventCallback(TObject Sender, long RequestHandle, TElHTTPServerRequestParams RequestParams, TElHTTPServerResponseParams ResponseParams, TSBBoolean Result) {
		if ((listener == null) || (RequestParams.getMethod() != TSBHTTPMethod.hmCustom)) {
			super.tsbSimpleHTTPSServerRequestEventCallback(Sender, RequestHandle, RequestParams, ResponseParams, Result);
		} else {
			// requests with a custom HTTP method are handed to the listener
			boolean[] result = CoreUtils.singletonBooleanArray(Result.value);
			((XmlSignatureEvents) listener).fireCustomRequest(RequestHandle, RequestParams.getURL(), RequestParams.getCustomMethod(), result);
			// The one-element array lets the listener change the result, and writing it back hands
			// that value to the server.
			Result.value = CoreUtils.unpackBoolean(result);
		}
	}
}
