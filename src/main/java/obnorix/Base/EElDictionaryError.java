/*
 * Declares the dictionary error type as a flat set of constructor overloads plus a static
 * initializer, with no fields. Two instances therefore differ only in what EObnoRixError stores
 * from their arguments. The overloads are told apart only by parameter order and type, so callers
 * must match the position of code, subcode and message.
 */
package obnorix.Base;

/**
 * Error type for dictionary operations; every constructor forwards its arguments unchanged to
 * EObnoRixError, which handles code, subcode and message formatting.
 */
public class EElDictionaryError extends EObnoRixError {
  public EElDictionaryError() {
    super();
  }

  public EElDictionaryError(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public EElDictionaryError(int code, int subcode, String message, int arg0) {
    super(code, subcode, message, arg0);
  }

  public EElDictionaryError(int code, int subcode, String message, int arg0, int arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDictionaryError(int code, int subcode, String message, int arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDictionaryError(int code, int subcode, String message, String arg0) {
    super(code, subcode, message, arg0);
  }

  public EElDictionaryError(int code, int subcode, String message, String arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDictionaryError(int code, String message) {
    super(code, message);
  }

  /**
   * The subcode follows the message here but precedes it in the (int, int, String) form. Both take
   * two ints and a string, so a call with the ints in the wrong place still compiles and picks the
   * other overload.
   */
  public EElDictionaryError(int code, String message, int subcode) {
    super(code, message, subcode);
  }

  public EElDictionaryError(int code, String message, int subcode, int arg0) {
    super(code, message, subcode, arg0);
  }

  public EElDictionaryError(int code, String message, int subcode, int arg0, int arg1) {
    super(code, message, subcode, arg0, arg1);
  }

  public EElDictionaryError(int code, String message, int subcode, int arg0, int arg1, int arg2) {
    super(code, message, subcode, arg0, arg1, arg2);
  }

  public EElDictionaryError(int code, String message, int subcode, String arg0) {
    super(code, message, subcode, arg0);
  }

  public EElDictionaryError(int code, String message, Exception innerException) {
    super(code, message, innerException);
  }

  public EElDictionaryError(int code, String message, String arg0) {
    super(code, message, arg0);
  }

  public EElDictionaryError(int code, String message, String arg0, int subcode) {
    super(code, message, arg0, subcode);
  }

  public EElDictionaryError(int code, String message, String arg0, int subcode, int arg1) {
    super(code, message, arg0, subcode, arg1);
  }

  public EElDictionaryError(int code, String message, String arg0, String arg1) {
    super(code, message, arg0, arg1);
  }

  /**
   * A boolean third argument selects this overload over the (int, String, int) one, even though
   * both take three arguments, because Java never converts boolean to int.
   */
  public EElDictionaryError(int code, String message, boolean sensitive) {
    super(code, message, sensitive);
  }

  public EElDictionaryError(String message) {
    super(message);
  }

  public EElDictionaryError(String message, Throwable innerException) {
    super(message, innerException);
  }

  /**
   * Unlike the fixed-arity overloads, takes any number of format arguments in one array. A null
   * array argument is ambiguous with the (String, Throwable) overload unless it is cast.
   */
  public EElDictionaryError(String iResString, Object[] arguments) {
    super(iResString, arguments);
  }

  public EElDictionaryError(Throwable innerException) {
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
