package app.signing;

/**
 * Client-side web socket events added on top of the TLS events.
 */
public interface WebSocketClientEvents extends TlsEvents {

    void fireTextData(String s, boolean dataOk);

    void fireConnect();

    void fireDisconnect();

    void fireKeepAliveResponse();

    void fireBinaryData(byte[] base64Data, boolean dataOk);

}
