/*
 * Unchecked exception that carries an integer error code alongside its message and cause. The
 * constructors chain down to the cause, code and message form. The single-exception form keeps an
 * XmlSecurityException's own code and message; any other exception gets code 700 and a message
 * prefixed with System error:.
 */
package app.signing;

public class XmlSecurityException extends RuntimeException {
  private int errorCode;

  public XmlSecurityException(Exception e, int errorCode, String message)
  {
    super(message, e);
    this.errorCode = errorCode;
  }

  public XmlSecurityException(int errorCode, String message)
  {
    this((Exception)null, errorCode, message);
  }

  public XmlSecurityException(String message)
  {
    // Exceptions built from a message alone get error code 0.
    this(0, message);
  }

  public XmlSecurityException(Exception e, String prefix)
  {
    this(e, codeFrom(e), prefix);
  }

  public XmlSecurityException(Exception source)
  {
    this(source, messageFrom(source));
  }

  public XmlSecurityException(Throwable cause, int errorCode, String message)
  {
    super(message, cause);
    this.errorCode = errorCode;
  }

  public static int codeOf(Exception value)
  {
    return codeFrom(value);
  }

  public static String messageOf(Exception value)
  {
    return value.getMessage();
  }

  //
  //  Private functions
  //

  // Normalize any failure to a stable error code representation
  private static int codeFrom(Exception value)
  {
    return (value instanceof XmlSecurityException) ? ((XmlSecurityException)value).getErrorCode() : 700;
  }

  // Normalize any failure to a stable human-readable representation
  private static String messageFrom(Exception value)
  {
    String message = null;

    if (value instanceof XmlSecurityException)
      message = ((XmlSecurityException)value).getMessage();
    else
    {
      String msg = messageOf(value);
      // A null message gives just the prefix. An exception with the message timeout becomes System
      // error: timeout.
      message = (msg == null) ? "System error: " : ("System error: " + msg);
    }

    return message;
  }

  //
  //  Properties
  //

  public int getErrorCode()
  {
    return errorCode;
  }

  @Override
  public String getMessage() {
    return super.getMessage();
  }
}
