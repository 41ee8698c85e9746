/*
 * Adds attachment send and receive callbacks to EventSource.
 */
package app.signing;

public interface MessageEvents extends EventSource {

    void fireBeforeSendAttachment(boolean[] isReceived);

    void fireBeforeReceiveAttachment();

}
