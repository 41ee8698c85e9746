package app.signing;

/**
 * Error, external sign and notification events only.
 */
public interface ErrorNotificationListener {
    void fireError(int errorCode, String message);
    void fireExternalSign(String command, String message, String extra, String stage, String[] params);
    void fireNotification(String status, String detail);
}
