/*
 * Turns an XmlSecurityException into a checked exception that keeps its message and error code.
 * The cause is the first throwable down its cause chain that is not an XmlSecurityException, or
 * null if there is none.
 */
package obnorix;

import app.signing.XmlSecurityException;

public class ObnoRixException extends Exception {
  private static Throwable unwrapCause(Throwable cause) {
    while (cause != null && cause instanceof XmlSecurityException) {
      cause = cause.getCause();
    }

    return cause;
  }

  public ObnoRixException(XmlSecurityException exception) {
    super(exception.getMessage(), unwrapCause(exception));

    this.code = exception.getErrorCode();
  }

  public int getCode() {
    return code;
  }

  private int code;
}
