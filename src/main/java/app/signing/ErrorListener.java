package app.signing;

/**
 * Callback that receives an error code and its message.
 */
public interface ErrorListener {
  void fireError(int errorCode, String message);
}
