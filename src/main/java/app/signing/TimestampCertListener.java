package app.signing;

/**
 * Same methods as TimestampNotifyListener, but a separate type.
 */
public interface TimestampCertListener {
    void fireNotification(String status, String detail);
    void fireTLSCertValidate(String certificate, String message, boolean[] reject);
    void fireTimestampRequest(String data, String tsa, String[] args, boolean[] accept);
}
