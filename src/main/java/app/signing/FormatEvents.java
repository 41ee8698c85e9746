/*
 * Callback set for element and text formatting, reference resolution, external signing, errors and
 * notifications, with no supertype.
 */
package app.signing;

public interface FormatEvents {

    void fireFormatElement(String[] settings, String[] creds, int port, String server, boolean isAlias);

    void fireFormatText(String[] settings, int user, int domain, String password);

    void fireResolveReference(int id, String reference);

    /**
     * resultData is an array, so the handler can write a value back for the caller to read.
     */
    void fireExternalSign(String hashAlgorithm, String middleware, String endpoint, String resultCode, String[] resultData);

    void fireError(int errorCode, String errorMessage);

    void fireNotification(String eventType, String details);

}
