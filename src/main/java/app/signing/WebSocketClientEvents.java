/*
 * Adds connect, disconnect, keep-alive, text and binary data callbacks to TlsEvents.
 */
package app.signing;

public interface WebSocketClientEvents extends TlsEvents {

    void fireTextData(String messageText, boolean endOfMessage);

    void fireConnect();

    void fireDisconnect();

    void fireKeepAliveResponse();

    void fireBinaryData(byte[] messageData, boolean endOfMessage);

}
