/*
 * Callbacks around key and certificate generation, plus auth, requests and destroy actions, mostly
 * keyed by connection id. Reject slots let the handler refuse; fireBeforeGenerateKey instead
 * offers message, method and payload slots for the handler to fill.
 */
package app.signing;

public interface KeyGenerationListener {
    void fireAfterGenerateCert(long connectionId, String command);
    void fireAfterGenerateKey(long connectionId, String command);
    void fireAuthAttempt(long connectionId, String command, String mode, boolean[] reject);
    void fireBeforeGenerateCert(long connectionId);
    void fireBeforeGenerateKey(long connectionId, String[] message, int[] method, String[] payload);
    void fireDestroyAction(long connectionId, String command, int status, int index, boolean[] reject);
    void fireError(int errorCode, String message);
    void fireNotification(String status, String detail);
    void fireRequest(long connectionId, String command, String mode, boolean[] reject);
}
