package app.signing;

/**
 * The handler answers a timestamp request through accept[0].
 */
public interface TimestampNotifyListener {
    void fireNotification(String status, String detail);
    void fireTLSCertValidate(String certificate, String message, boolean[] reject);
    void fireTimestampRequest(String data, String tsa, String[] args, boolean[] accept);
}
