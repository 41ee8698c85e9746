/*
 * The same three callbacks as TimestampNotifyListener, with answers going through accepts,
 * timestampResponses and suppressDefaults.
 */
package app.signing;

public interface TimestampCertListener {
    void fireNotification(String eventID, String eventParam);
    void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accepts);
    void fireTimestampRequest(String TSA, String timestampRequest, String[] timestampResponses, boolean[] suppressDefaults);
}
