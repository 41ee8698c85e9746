/*
 * Adds a further level under EElCertStorageError: every constructor makes one super call with the
 * same arguments, and the class holds no fields. A catch for EElCertStorageError also receives
 * these errors, while a catch for this type singles them out. Class loading runs only the static
 * initializer and its empty helper.
 */
package obnorix.Base;

public class EElDuplicateCertError extends EElCertStorageError {
  /**
   * No defaults are supplied, so code and message stay at whatever EElCertStorageError's
   * no-argument constructor leaves.
   */
  public EElDuplicateCertError() {
    super();
  }

  public EElDuplicateCertError(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public EElDuplicateCertError(int code, int subcode, String message, int arg0) {
    super(code, subcode, message, arg0);
  }

  public EElDuplicateCertError(int code, int subcode, String message, int arg0, int arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDuplicateCertError(int code, int subcode, String message, int arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDuplicateCertError(int code, int subcode, String message, String arg0) {
    super(code, subcode, message, arg0);
  }

  public EElDuplicateCertError(int code, int subcode, String message, String arg0, String arg1) {
    super(code, subcode, message, arg0, arg1);
  }

  public EElDuplicateCertError(int code, String message) {
    super(code, message);
  }

  public EElDuplicateCertError(int code, String message, int subcode) {
    super(code, message, subcode);
  }

  public EElDuplicateCertError(int code, String message, int subcode, int arg0) {
    super(code, message, subcode, arg0);
  }

  public EElDuplicateCertError(int code, String message, int subcode, int arg0, int arg1) {
    super(code, message, subcode, arg0, arg1);
  }

  public EElDuplicateCertError(int code, String message, int subcode, int arg0, int arg1, int arg2) {
    super(code, message, subcode, arg0, arg1, arg2);
  }

  public EElDuplicateCertError(int code, String message, int subcode, String arg0) {
    super(code, message, subcode, arg0);
  }

  /**
   * The cause must be an Exception when a code is given. To attach another Throwable, use the
   * (String, Throwable) or (Throwable) constructors, which take no code.
   */
  public EElDuplicateCertError(int code, String message, Exception innerException) {
    super(code, message, innerException);
  }

  public EElDuplicateCertError(int code, String message, String arg0) {
    super(code, message, arg0);
  }

  public EElDuplicateCertError(int code, String message, String arg0, int subcode) {
    super(code, message, arg0, subcode);
  }

  public EElDuplicateCertError(int code, String message, String arg0, int subcode, int arg1) {
    super(code, message, arg0, subcode, arg1);
  }

  public EElDuplicateCertError(int code, String message, String arg0, String arg1) {
    super(code, message, arg0, arg1);
  }

  public EElDuplicateCertError(int code, String message, boolean sensitive) {
    super(code, message, sensitive);
  }

  /**
   * A bare null argument does not compile, as it fits both this String overload and the Throwable
   * one; cast it to choose.
   */
  public EElDuplicateCertError(String message) {
    super(message);
  }

  public EElDuplicateCertError(String message, Throwable innerException) {
    super(message, innerException);
  }

  public EElDuplicateCertError(String iResString, Object[] arguments) {
    super(iResString, arguments);
  }

  public EElDuplicateCertError(Throwable innerException) {
    super(innerException);
  }

  
  /**
   * Runs once, on first use of the class, and only calls a helper whose body is empty.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper ()
  {
  }
}
