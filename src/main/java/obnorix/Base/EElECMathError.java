/*
 * Gives EC math failures their own error type, built only from constructor overloads that forward
 * to EObnoRixError plus a static initializer; it keeps no state. It is not a subtype of
 * EElECError, so a handler for EElECError does not receive it.
 */
package obnorix.Base;

public class EElECMathError extends EObnoRixError {
  /**
   * Forwards no values, so code and message are whatever EObnoRixError's no-argument constructor
   * sets.
   */
  public EElECMathError() {
    super();
  }

  public EElECMathError(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public EElECMathError(int code, int subcode, String message, int arg0) {
    super(code, subcode, message, arg0);
  }

  public EElECMathError(int code, int subcode, String message, int arg0, int arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElECMathError(int code, int subcode, String message, int arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElECMathError(int code, int subcode, String message, String arg0) {
    super(code, subcode, message, arg0);
  }

  public EElECMathError(int code, int subcode, String message, String arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElECMathError(int code, String message) {
    super(code, message);
  }

  public EElECMathError(int code, String message, int subcode) {
    super(code, message, subcode);
  }

  public EElECMathError(int code, String message, int subcode, int arg0) {
    super(code, message, subcode, arg0);
  }

  public EElECMathError(int code, String message, int subcode, int arg0, int arg1) {
    super(code, message, subcode, arg0, arg1);
  }

  /**
   * The widest fixed form: code, message, subcode and three int arguments, all forwarded in that
   * order.
   */
  public EElECMathError(int code, String message, int subcode, int arg0, int arg1, int arg2) {
    super(code, message, subcode, arg0, arg1, arg2);
  }

  public EElECMathError(int code, String message, int subcode, String arg0) {
    super(code, message, subcode, arg0);
  }

  public EElECMathError(int code, String message, Exception innerException) {
    super(code, message, innerException);
  }

  public EElECMathError(int code, String message, String arg0) {
    super(code, message, arg0);
  }

  public EElECMathError(int code, String message, String arg0, int subcode) {
    super(code, message, arg0, subcode);
  }

  public EElECMathError(int code, String message, String arg0, int subcode, int arg1) {
    super(code, message, arg0, subcode, arg1);
  }

  public EElECMathError(int code, String message, String arg0, String arg1) {
    super(code, message, arg0, arg1);
  }

  /**
   * A boolean third argument selects this overload rather than the (int, String, int) one, since
   * Java never converts boolean to int.
   */
  public EElECMathError(int code, String message, boolean sensitive) {
    super(code, message, sensitive);
  }

  public EElECMathError(String message) {
    super(message);
  }

  public EElECMathError(String message, Throwable innerException) {
    super(message, innerException);
  }

  /**
   * The only form that takes a variable number of format arguments, packed in one array. Passing
   * null as the second argument is ambiguous with the (String, Throwable) overload.
   */
  public EElECMathError(String iResString, Object[] arguments) {
    super(iResString, arguments);
  }

  public EElECMathError(Throwable innerException) {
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
