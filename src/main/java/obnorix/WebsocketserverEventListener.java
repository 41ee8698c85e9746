/*
 * Callback contract for the Websocketserver events: eighteen methods, one per event class, each
 * receiving that event object. With no default methods, an implementing class must define all
 * eighteen, leaving unwanted ones empty. Every method returns void, so a listener answers by
 * setting public fields on the event it receives, such as accept, allow, abort, handled or
 * signedData.
 */
package obnorix;

import java.util.EventListener;

public interface WebsocketserverEventListener extends EventListener {
	void TLSCertValidate(WebsocketserverTLSCertValidateEvent e);
	void TLSEstablished(WebsocketserverTLSEstablishedEvent e);
	void TLSHandshake(WebsocketserverTLSHandshakeEvent e);
	void TLSPSK(WebsocketserverTLSPSKEvent e);
	void TLSShutdown(WebsocketserverTLSShutdownEvent e);
	void accept(WebsocketserverAcceptEvent e);
	void authAttempt(WebsocketserverAuthAttemptEvent e);
	void binaryData(WebsocketserverBinaryDataEvent e);
	void connect(WebsocketserverConnectEvent e);
	void data(WebsocketserverDataEvent e);
	void disconnect(WebsocketserverDisconnectEvent e);
	void error(WebsocketserverErrorEvent e);
	void externalSign(WebsocketserverExternalSignEvent e);
	void getRequest(WebsocketserverGetRequestEvent e);
	void keepAliveResponse(WebsocketserverKeepAliveResponseEvent e);
	void notification(WebsocketserverNotificationEvent e);
	void supercoreIntercept(WebsocketserverSupercoreInterceptEvent e);
	void textData(WebsocketserverTextDataEvent e);
}
