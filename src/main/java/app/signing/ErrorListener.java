package app.signing;

/**
 * Callback that receives an error code and its description.
 */
public interface ErrorListener {
  void fireError(int errorCode, String description);
}
