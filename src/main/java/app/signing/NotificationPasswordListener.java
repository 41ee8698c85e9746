/*
 * Status notices, and password requests answered through password[0] or refused with reject[0].
 */
package app.signing;

public interface NotificationPasswordListener {
    void fireNotification(String status, String detail);
    void firePasswordNeeded(String message, String[] password, boolean[] reject);
}
