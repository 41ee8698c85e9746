/*
 * Provides an error type for EC operations built from constructor overloads alone, each passing
 * its arguments in the same order to EObnoRixError. It has no fields and no methods apart from the
 * static initializer and its empty helper. It is a sibling of EElECMathError, so code that must
 * handle both has to catch each type or EObnoRixError.
 */
package obnorix.Base;

/**
 * Error type for EC operations; it derives directly from EObnoRixError, not from
 * EElECMathError.
 */
public class EElECError extends EObnoRixError {
  public EElECError() {
    super();
  }

  public EElECError(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public EElECError(int code, int subcode, String message, int arg0) {
    super(code, subcode, message, arg0);
  }

  public EElECError(int code, int subcode, String message, int arg0, int arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElECError(int code, int subcode, String message, int arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElECError(int code, int subcode, String message, String arg0) {
    super(code, subcode, message, arg0);
  }

  public EElECError(int code, int subcode, String message, String arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElECError(int code, String message) {
    super(code, message);
  }

  public EElECError(int code, String message, int subcode) {
    super(code, message, subcode);
  }

  public EElECError(int code, String message, int subcode, int arg0) {
    super(code, message, subcode, arg0);
  }

  public EElECError(int code, String message, int subcode, int arg0, int arg1) {
    super(code, message, subcode, arg0, arg1);
  }

  public EElECError(int code, String message, int subcode, int arg0, int arg1, int arg2) {
    super(code, message, subcode, arg0, arg1, arg2);
  }

  public EElECError(int code, String message, int subcode, String arg0) {
    super(code, message, subcode, arg0);
  }

  /**
   * Accepts only an Exception as the cause alongside a code. A null third argument is ambiguous
   * between this and the (int, String, String) overload and needs a cast.
   */
  public EElECError(int code, String message, Exception innerException) {
    super(code, message, innerException);
  }

  public EElECError(int code, String message, String arg0) {
    super(code, message, arg0);
  }

  public EElECError(int code, String message, String arg0, int subcode) {
    super(code, message, arg0, subcode);
  }

  /**
   * Takes a string before the subcode, then one more int, whereas the (int, String, int, String)
   * overload takes a subcode and then a string. Argument order alone decides which superclass
   * constructor runs.
   */
  public EElECError(int code, String message, String arg0, int subcode, int arg1) {
    super(code, message, arg0, subcode, arg1);
  }

  public EElECError(int code, String message, String arg0, String arg1) {
    super(code, message, arg0, arg1);
  }

  public EElECError(int code, String message, boolean sensitive) {
    super(code, message, sensitive);
  }

  public EElECError(String message) {
    super(message);
  }

  public EElECError(String message, Throwable innerException) {
    super(message, innerException);
  }

  public EElECError(String iResString, Object[] arguments) {
    super(iResString, arguments);
  }

  public EElECError(Throwable innerException) {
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
