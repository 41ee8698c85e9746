/*
 * Defines the DNS client error type as constructor overloads that hand their arguments straight to
 * EObnoRixError, with no fields or methods beyond a static initializer. EElDNSTimeoutError extends
 * it, so a catch clause for this type also receives timeout errors.
 */
package obnorix.Base;

public class EElDNSClientError extends EObnoRixError {
  /**
   * Passes nothing to the superclass, unlike EElDNSTimeoutError's no-argument constructor, which
   * supplies its own code and message.
   */
  public EElDNSClientError() {
    super();
  }

  public EElDNSClientError(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public EElDNSClientError(int code, int subcode, String message, int arg0) {
    super(code, subcode, message, arg0);
  }

  public EElDNSClientError(int code, int subcode, String message, int arg0, int arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDNSClientError(int code, int subcode, String message, int arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDNSClientError(int code, int subcode, String message, String arg0) {
    super(code, subcode, message, arg0);
  }

  public EElDNSClientError(int code, int subcode, String message, String arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDNSClientError(int code, String message) {
    super(code, message);
  }

  public EElDNSClientError(int code, String message, int subcode) {
    super(code, message, subcode);
  }

  public EElDNSClientError(int code, String message, int subcode, int arg0) {
    super(code, message, subcode, arg0);
  }

  public EElDNSClientError(int code, String message, int subcode, int arg0, int arg1) {
    super(code, message, subcode, arg0, arg1);
  }

  public EElDNSClientError(int code, String message, int subcode, int arg0, int arg1, int arg2) {
    super(code, message, subcode, arg0, arg1, arg2);
  }

  public EElDNSClientError(int code, String message, int subcode, String arg0) {
    super(code, message, subcode, arg0);
  }

  /**
   * Only an Exception can be attached together with a code. A Throwable that is not an Exception,
   * such as an Error, can be attached only through the (String, Throwable) and (Throwable)
   * constructors, which take no code.
   */
  public EElDNSClientError(int code, String message, Exception innerException) {
    super(code, message, innerException);
  }

  public EElDNSClientError(int code, String message, String arg0) {
    super(code, message, arg0);
  }

  public EElDNSClientError(int code, String message, String arg0, int subcode) {
    super(code, message, arg0, subcode);
  }

  public EElDNSClientError(int code, String message, String arg0, int subcode, int arg1) {
    super(code, message, arg0, subcode, arg1);
  }

  public EElDNSClientError(int code, String message, String arg0, String arg1) {
    super(code, message, arg0, arg1);
  }

  public EElDNSClientError(int code, String message, boolean sensitive) {
    super(code, message, sensitive);
  }

  public EElDNSClientError(String message) {
    super(message);
  }

  /**
   * A null second argument is ambiguous between this overload and the (String, Object[]) one and
   * does not compile without a cast.
   */
  public EElDNSClientError(String message, Throwable innerException) {
    super(message, innerException);
  }

  public EElDNSClientError(String iResString, Object[] arguments) {
    super(iResString, arguments);
  }

  public EElDNSClientError(Throwable innerException) {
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
