package app.signing;

/**
 * Status notifications alone, with no answer slot.
 */
public interface NotificationListener2 {
    void fireNotification(String status, String detail);
}
