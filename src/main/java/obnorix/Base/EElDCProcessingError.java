/*
 * Defines an error type for DC processing that holds no fields and adds no behaviour. It consists
 * of constructor overloads, each a single super call, plus a static initializer. Callers pick an
 * overload by the position of code, subcode, message and format arguments, and EObnoRixError
 * decides what those values become.
 */
package obnorix.Base;

/**
 * Error raised for DC processing failures; every constructor forwards its arguments unchanged to
 * EObnoRixError, so formatting, codes and the inner cause are handled there.
 */
public class EElDCProcessingError extends EObnoRixError {
  public EElDCProcessingError() {
    super();
  }

  /**
   * Code comes before subcode and message here, but the (int, String, int) overload takes the same
   * kinds of values in the order code, message, subcode. Swapping the second and third arguments
   * therefore still compiles and reaches a different superclass constructor.
   */
  public EElDCProcessingError(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public EElDCProcessingError(int code, int subcode, String message, int arg0) {
    super(code, subcode, message, arg0);
  }

  public EElDCProcessingError(int code, int subcode, String message, int arg0, int arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDCProcessingError(int code, int subcode, String message, int arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDCProcessingError(int code, int subcode, String message, String arg0) {
    super(code, subcode, message, arg0);
  }

  public EElDCProcessingError(int code, int subcode, String message, String arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDCProcessingError(int code, String message) {
    super(code, message);
  }

  public EElDCProcessingError(int code, String message, int subcode) {
    super(code, message, subcode);
  }

  public EElDCProcessingError(int code, String message, int subcode, int arg0) {
    super(code, message, subcode, arg0);
  }

  public EElDCProcessingError(int code, String message, int subcode, int arg0, int arg1) {
    super(code, message, subcode, arg0, arg1);
  }

  public EElDCProcessingError(int code, String message, int subcode, int arg0, int arg1, int arg2) {
    super(code, message, subcode, arg0, arg1, arg2);
  }

  public EElDCProcessingError(int code, String message, int subcode, String arg0) {
    super(code, message, subcode, arg0);
  }

  /**
   * A null literal as the third argument does not compile, because it fits this Exception overload
   * and the (int, String, String) one equally well; cast the null to choose one.
   */
  public EElDCProcessingError(int code, String message, Exception innerException) {
    super(code, message, innerException);
  }

  public EElDCProcessingError(int code, String message, String arg0) {
    super(code, message, arg0);
  }

  public EElDCProcessingError(int code, String message, String arg0, int subcode) {
    super(code, message, arg0, subcode);
  }

  public EElDCProcessingError(int code, String message, String arg0, int subcode, int arg1) {
    super(code, message, arg0, subcode, arg1);
  }

  public EElDCProcessingError(int code, String message, String arg0, String arg1) {
    super(code, message, arg0, arg1);
  }

  public EElDCProcessingError(int code, String message, boolean sensitive) {
    super(code, message, sensitive);
  }

  public EElDCProcessingError(String message) {
    super(message);
  }

  public EElDCProcessingError(String message, Throwable innerException) {
    super(message, innerException);
  }

  public EElDCProcessingError(String iResString, Object[] arguments) {
    super(iResString, arguments);
  }

  public EElDCProcessingError(Throwable innerException) {
    super(innerException);
  }

  
  /**
   * Runs once when the class is initialized, before any instance exists; the helper it calls has
   * an empty body.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper ()
  {
  }
}
