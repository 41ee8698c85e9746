/*
 * A single status and detail notification, with no answer slot.
 */
package app.signing;

public interface OfficeEncryptorListener {
    void fireNotification(String status, String detail);
}
