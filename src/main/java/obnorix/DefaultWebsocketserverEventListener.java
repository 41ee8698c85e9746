/*
 * Implements the WebSocket server listener with empty bodies: TLS, connection, authentication,
 * request and data events all arrive and are ignored. The class keeps no state, so callbacks have
 * no required order, and a subclass overrides just the events it cares about.
 */
package obnorix;

public class DefaultWebsocketserverEventListener implements WebsocketserverEventListener
{
	public void TLSCertValidate(WebsocketserverTLSCertValidateEvent e) {}
	public void TLSEstablished(WebsocketserverTLSEstablishedEvent e) {}
	public void TLSHandshake(WebsocketserverTLSHandshakeEvent e) {}
	public void TLSPSK(WebsocketserverTLSPSKEvent e) {}
	public void TLSShutdown(WebsocketserverTLSShutdownEvent e) {}
	public void accept(WebsocketserverAcceptEvent e) {}
	public void authAttempt(WebsocketserverAuthAttemptEvent e) {}
	public void binaryData(WebsocketserverBinaryDataEvent e) {}
	public void connect(WebsocketserverConnectEvent e) {}
	public void data(WebsocketserverDataEvent e) {}
	public void disconnect(WebsocketserverDisconnectEvent e) {}
	public void error(WebsocketserverErrorEvent e) {}
	public void externalSign(WebsocketserverExternalSignEvent e) {}
	/**
	 * A GET request event reaching this handler is ignored unless the method is overridden.
	 */
	public void getRequest(WebsocketserverGetRequestEvent e) {}
	public void keepAliveResponse(WebsocketserverKeepAliveResponseEvent e) {}
	public void notification(WebsocketserverNotificationEvent e) {}
	public void supercoreIntercept(WebsocketserverSupercoreInterceptEvent e) {}
	/**
	 * Incoming text data is discarded here, as with the binary and raw data handlers above.
	 */
	public void textData(WebsocketserverTextDataEvent e) {}
}
