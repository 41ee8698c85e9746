/*
 * Generic callback carrying a sender, an event type, a string payload and an integer.
 */
package app.signing;

public interface ItemEventListener {
  void fireItemEvent(Object sender, int eventType, String payload, int arg);
}
