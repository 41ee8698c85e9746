/*
 * Defines the base error for DNSSEC failures: constructor overloads that each make one super call
 * to EObnoRixError, with no state of their own. EElDNSSECSecurityFailureError extends it and
 * reports a status by name through its (int, String, String) constructor. Changes to how that
 * overload forwards its arguments therefore reach that subclass too.
 */
package obnorix.Base;

public class EElDNSSECError extends EObnoRixError {
  public EElDNSSECError() {
    super();
  }

  public EElDNSSECError(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public EElDNSSECError(int code, int subcode, String message, int arg0) {
    super(code, subcode, message, arg0);
  }

  public EElDNSSECError(int code, int subcode, String message, int arg0, int arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDNSSECError(int code, int subcode, String message, int arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDNSSECError(int code, int subcode, String message, String arg0) {
    super(code, subcode, message, arg0);
  }

  public EElDNSSECError(int code, int subcode, String message, String arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDNSSECError(int code, String message) {
    super(code, message);
  }

  public EElDNSSECError(int code, String message, int subcode) {
    super(code, message, subcode);
  }

  public EElDNSSECError(int code, String message, int subcode, int arg0) {
    super(code, message, subcode, arg0);
  }

  public EElDNSSECError(int code, String message, int subcode, int arg0, int arg1) {
    super(code, message, subcode, arg0, arg1);
  }

  public EElDNSSECError(int code, String message, int subcode, int arg0, int arg1, int arg2) {
    super(code, message, subcode, arg0, arg1, arg2);
  }

  public EElDNSSECError(int code, String message, int subcode, String arg0) {
    super(code, message, subcode, arg0);
  }

  public EElDNSSECError(int code, String message, Exception innerException) {
    super(code, message, innerException);
  }

  /**
   * EElDNSSECSecurityFailureError calls this overload with code 42834, a message containing %s and
   * the status name as the single string argument.
   */
  public EElDNSSECError(int code, String message, String arg0) {
    super(code, message, arg0);
  }

  /**
   * Takes the same value kinds as the (int, String, int, String) overload but with subcode and
   * arg0 swapped. The compiler chooses by argument order, so a swapped call compiles and reaches a
   * different superclass constructor.
   */
  public EElDNSSECError(int code, String message, String arg0, int subcode) {
    super(code, message, arg0, subcode);
  }

  public EElDNSSECError(int code, String message, String arg0, int subcode, int arg1) {
    super(code, message, arg0, subcode, arg1);
  }

  public EElDNSSECError(int code, String message, String arg0, String arg1) {
    super(code, message, arg0, arg1);
  }

  /**
   * The boolean is forwarded unchanged; what it affects is decided in EObnoRixError.
   */
  public EElDNSSECError(int code, String message, boolean sensitive) {
    super(code, message, sensitive);
  }

  public EElDNSSECError(String message) {
    super(message);
  }

  public EElDNSSECError(String message, Throwable innerException) {
    super(message, innerException);
  }

  public EElDNSSECError(String iResString, Object[] arguments) {
    super(iResString, arguments);
  }

  public EElDNSSECError(Throwable innerException) {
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
