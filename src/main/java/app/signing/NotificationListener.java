/*
 * Callback delivering a notification message together with its severity string.
 */
package app.signing;

public interface NotificationListener {
  void fireNotification(String severity, String message);
}
