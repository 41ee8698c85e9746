package app.signing;

/**
 * Adds attachment hooks to the HTTP client events.
 */
public interface MessageEvents extends HttpClientListener {

    void fireBeforeSendAttachment(boolean[] isReceived);

    void fireBeforeReceiveAttachment();

}
