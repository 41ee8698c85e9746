/*
 * The callback set Websocketclient raises, with one method per adapter event. Exceptions thrown by
 * a handler are caught and reported through error, except those thrown by error itself. Values a
 * handler sets on the ExternalSign, TLSCertValidate, TLSEstablished and TLSHandshake events are
 * copied back to the adapter afterwards.
 */
package obnorix;

import java.util.EventListener;

public interface WebsocketclientEventListener extends EventListener {
    void supercoreIntercept(WebsocketclientSupercoreInterceptEvent e);

    void binaryData(WebsocketclientBinaryDataEvent e);

    void connect(WebsocketclientConnectEvent e);

    void disconnect(WebsocketclientDisconnectEvent e);

    void error(WebsocketclientErrorEvent e);

    void externalSign(WebsocketclientExternalSignEvent e);

    void keepAliveResponse(WebsocketclientKeepAliveResponseEvent e);

    void notification(WebsocketclientNotificationEvent e);

    void textData(WebsocketclientTextDataEvent e);

    void TLSCertNeeded(WebsocketclientTLSCertNeededEvent e);

    void TLSCertValidate(WebsocketclientTLSCertValidateEvent e);

    void TLSEstablished(WebsocketclientTLSEstablishedEvent e);

    void TLSHandshake(WebsocketclientTLSHandshakeEvent e);

    void TLSPSK(WebsocketclientTLSPSKEvent e);

    void TLSShutdown(WebsocketclientTLSShutdownEvent e);
}
