/*
 * Signals that resolving a host name ran out of time. Only the no-argument constructor fills in
 * its own code and message. Every other constructor forwards its arguments to EElDNSClientError,
 * which passes them on to EObnoRixError, so code catching either superclass also receives this
 * error.
 */
package obnorix.Base;

public class EElDNSTimeoutError extends EElDNSClientError {
  
  public EElDNSTimeoutError() {
    // Supplies code 42833 and a fixed message, one below the 42834 used by
    // EElDNSSECSecurityFailureError. The other overloads carry whatever code the caller gives, or
    // none for the message-only and Throwable forms.
    super((42833), "Timeout occured while resolving a host name");
  }

  public EElDNSTimeoutError(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public EElDNSTimeoutError(int code, int subcode, String message, int arg0) {
    super(code, subcode, message, arg0);
  }

  public EElDNSTimeoutError(int code, int subcode, String message, int arg0, int arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDNSTimeoutError(int code, int subcode, String message, int arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDNSTimeoutError(int code, int subcode, String message, String arg0) {
    super(code, subcode, message, arg0);
  }

  public EElDNSTimeoutError(int code, int subcode, String message, String arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  /**
   * Builds a timeout error with any code the caller chooses; nothing here requires it to match
   * 42833.
   */
  public EElDNSTimeoutError(int code, String message) {
    super(code, message);
  }

  public EElDNSTimeoutError(int code, String message, int subcode) {
    super(code, message, subcode);
  }

  public EElDNSTimeoutError(int code, String message, int subcode, int arg0) {
    super(code, message, subcode, arg0);
  }

  public EElDNSTimeoutError(int code, String message, int subcode, int arg0, int arg1) {
    super(code, message, subcode, arg0, arg1);
  }

  public EElDNSTimeoutError(int code, String message, int subcode, int arg0, int arg1, int arg2) {
    super(code, message, subcode, arg0, arg1, arg2);
  }

  public EElDNSTimeoutError(int code, String message, int subcode, String arg0) {
    super(code, message, subcode, arg0);
  }

  public EElDNSTimeoutError(int code, String message, Exception innerException) {
    super(code, message, innerException);
  }

  public EElDNSTimeoutError(int code, String message, String arg0) {
    super(code, message, arg0);
  }

  public EElDNSTimeoutError(int code, String message, String arg0, int subcode) {
    super(code, message, arg0, subcode);
  }

  public EElDNSTimeoutError(int code, String message, String arg0, int subcode, int arg1) {
    super(code, message, arg0, subcode, arg1);
  }

  public EElDNSTimeoutError(int code, String message, String arg0, String arg1) {
    super(code, message, arg0, arg1);
  }

  public EElDNSTimeoutError(int code, String message, boolean sensitive) {
    super(code, message, sensitive);
  }

  public EElDNSTimeoutError(String message) {
    super(message);
  }

  /**
   * A null second argument compiles only with a cast, since it fits this overload and the (String,
   * Object[]) one equally well.
   */
  public EElDNSTimeoutError(String message, Throwable innerException) {
    super(message, innerException);
  }

  public EElDNSTimeoutError(String iResString, Object[] arguments) {
    super(iResString, arguments);
  }

  public EElDNSTimeoutError(Throwable innerException) {
    super(innerException);
  }

  
  static
  {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper ()
  {
  }
}
