/*
 * Implements the WebSocket client listener with empty bodies, so TLS, connection, keep-alive and
 * incoming data events are received and ignored. No fields are declared, so calls share no state,
 * and a subclass overrides only the handlers it needs.
 */
package obnorix;

public class DefaultWebsocketclientEventListener implements WebsocketclientEventListener
{
	public void TLSCertNeeded(WebsocketclientTLSCertNeededEvent e) {}
	public void TLSCertValidate(WebsocketclientTLSCertValidateEvent e) {}
	public void TLSEstablished(WebsocketclientTLSEstablishedEvent e) {}
	public void TLSHandshake(WebsocketclientTLSHandshakeEvent e) {}
	public void TLSPSK(WebsocketclientTLSPSKEvent e) {}
	public void TLSShutdown(WebsocketclientTLSShutdownEvent e) {}
	/**
	 * Binary frames delivered in this event are discarded by default.
	 */
	public void binaryData(WebsocketclientBinaryDataEvent e) {}
	public void connect(WebsocketclientConnectEvent e) {}
	public void disconnect(WebsocketclientDisconnectEvent e) {}
	public void error(WebsocketclientErrorEvent e) {}
	public void externalSign(WebsocketclientExternalSignEvent e) {}
	public void keepAliveResponse(WebsocketclientKeepAliveResponseEvent e) {}
	public void notification(WebsocketclientNotificationEvent e) {}
	public void supercoreIntercept(WebsocketclientSupercoreInterceptEvent e) {}
	/**
	 * Text frames delivered in this event are discarded by default.
	 */
	public void textData(WebsocketclientTextDataEvent e) {}
}
