/*
 * Callbacks a REST server component invokes, one method per event class. Each method gets a
 * mutable event object whose public fields carry the input and, for some events, the handler's
 * answer.
 */
package obnorix;

import java.util.EventListener;

public interface RestserverEventListener extends EventListener {
	void TLSCertValidate(RestserverTLSCertValidateEvent e);
	void TLSEstablished(RestserverTLSEstablishedEvent e);
	void TLSHandshake(RestserverTLSHandshakeEvent e);
	void TLSPSK(RestserverTLSPSKEvent e);
	void TLSShutdown(RestserverTLSShutdownEvent e);
	/**
	 * e.accept starts as false, so a handler must set it to admit the connection.
	 */
	void accept(RestserverAcceptEvent e);
	/**
	 * e.allow starts as false, so a handler that leaves it unset denies the request.
	 */
	void authAttempt(RestserverAuthAttemptEvent e);
	void connect(RestserverConnectEvent e);
	void customRequest(RestserverCustomRequestEvent e);
	void data(RestserverDataEvent e);
	void deleteRequest(RestserverDeleteRequestEvent e);
	void disconnect(RestserverDisconnectEvent e);
	void error(RestserverErrorEvent e);
	void externalSign(RestserverExternalSignEvent e);
	void fileError(RestserverFileErrorEvent e);
	/**
	 * This and the other request methods report back through e.handled.
	 */
	void getRequest(RestserverGetRequestEvent e);
	void headRequest(RestserverHeadRequestEvent e);
	void headersPrepared(RestserverHeadersPreparedEvent e);
	void notification(RestserverNotificationEvent e);
	void optionsRequest(RestserverOptionsRequestEvent e);
	void patchRequest(RestserverPatchRequestEvent e);
	void postRequest(RestserverPostRequestEvent e);
	void putRequest(RestserverPutRequestEvent e);
	void resourceAccess(RestserverResourceAccessEvent e);
	void supercoreIntercept(RestserverSupercoreInterceptEvent e);
	void traceRequest(RestserverTraceRequestEvent e);
}
