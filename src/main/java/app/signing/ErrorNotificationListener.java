/*
 * Three plain callbacks; only fireExternalSign has an out-slot, signatureB64, for the handler's
 * answer.
 */
package app.signing;

public interface ErrorNotificationListener {
    void fireError(int errorCode, String errorDescription);
    void fireExternalSign(String operationID, String hashAlg, String digestInfo, String toBeSigned, String[] signatureB64);
    void fireNotification(String eventId, String eventMessage);
}
