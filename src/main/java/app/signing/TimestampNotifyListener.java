package app.signing;

/**
 * The handler answers a timestamp request through timestampResponseHolder[0] and suppressDefaultHolder[0].
 */
public interface TimestampNotifyListener {
    void fireNotification(String eventID, String eventParam);
    void fireTLSCertValidate(String serverHost, String serverIP, boolean[] acceptHolder);
    void fireTimestampRequest(String TSA, String timestampRequest, String[] timestampResponseHolder, boolean[] suppressDefaultHolder);
}
