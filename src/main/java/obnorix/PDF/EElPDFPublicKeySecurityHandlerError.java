/*
 * Defines an exception type that adds no fields or behaviour of its own beneath
 * EElPDFSecurityHandlerError. Each constructor hands its arguments unchanged to the superclass
 * constructor with the same parameter list, so codes, messages and causes are stored and formatted
 * there. The type matters for catching. A catch clause for it picks these failures out from other
 * security handler errors. EElPDFPublicKeySecurityHandlerPKCS7Error extends it, so the same clause
 * also catches that type.
 */
package obnorix.PDF;

public class EElPDFPublicKeySecurityHandlerError extends EElPDFSecurityHandlerError
{
  static {
    // Runs once when the class is initialized, after its superclass has been initialized and
    // before any constructor body of this class runs; the helper it calls is empty.
    fpc_init_typed_consts_helper();
  }

  /**
   * Implicitly calls the superclass no-argument constructor, so this form sets no message, code or
   * cause here.
   */
  public EElPDFPublicKeySecurityHandlerError() {
  }
  /**
   * In the overloads that start with two ints, the first is a code and the second a raw code,
   * followed by the message; trailing int and String arguments keep their order and types, and
   * Java picks the overload from the static types at the call site.
   */
  public EElPDFPublicKeySecurityHandlerError(int aCode, int aErrRawCode, String aMsg) {
    super(aCode, aErrRawCode, aMsg);
  }
  public EElPDFPublicKeySecurityHandlerError(int aCode, int aErrRawCode, String aMsg, int aIntArg) {
    super(aCode, aErrRawCode, aMsg, aIntArg);
  }
  public EElPDFPublicKeySecurityHandlerError(int aCode, int aErrRawCode, String aMsg, int aIntArg, int aIntArg2) {
    super(aCode, aErrRawCode, aMsg, aIntArg, aIntArg2);
  }
  public EElPDFPublicKeySecurityHandlerError(int aCode, int aErrRawCode, String aMsg, int aIntArg, String aStrArg) {
    super(aCode, aErrRawCode, aMsg, aIntArg, aStrArg);
  }
  public EElPDFPublicKeySecurityHandlerError(int aCode, int aErrRawCode, String aMsg, String aStrArg) {
    super(aCode, aErrRawCode, aMsg, aStrArg);
  }
  public EElPDFPublicKeySecurityHandlerError(int aCode, int aErrRawCode, String aMsg, String aStrArg, String aStrArg2) {
    super(aCode, aErrRawCode, aMsg, aStrArg, aStrArg2);
  }
  public EElPDFPublicKeySecurityHandlerError(int aCode, String aMsg) {
    super(aCode, aMsg);
  }
  public EElPDFPublicKeySecurityHandlerError(int aCode, String aMsg, int aIntArg) {
    super(aCode, aMsg, aIntArg);
  }
  public EElPDFPublicKeySecurityHandlerError(int aCode, String aMsg, int aIntArg, int aIntArg2) {
    super(aCode, aMsg, aIntArg, aIntArg2);
  }
  public EElPDFPublicKeySecurityHandlerError(int aCode, String aMsg, int aIntArg, int aIntArg2, int aIntArg3) {
    super(aCode, aMsg, aIntArg, aIntArg2, aIntArg3);
  }
  public EElPDFPublicKeySecurityHandlerError(int aCode, String aMsg, int aIntArg, int aIntArg2, int aIntArg3, int aIntArg4) {
    super(aCode, aMsg, aIntArg, aIntArg2, aIntArg3, aIntArg4);
  }
  public EElPDFPublicKeySecurityHandlerError(int aCode, String aMsg, int aIntArg, String aStrArg) {
    super(aCode, aMsg, aIntArg, aStrArg);
  }
  /**
   * Accepts Exception rather than Throwable, so a java.lang.Error can be attached only through the
   * (String, Throwable) overload.
   */
  public EElPDFPublicKeySecurityHandlerError(int aCode, String aMsg, Exception aInnerException) {
    super(aCode, aMsg, aInnerException);
  }
  public EElPDFPublicKeySecurityHandlerError(int aCode, String aMsg, String aStrArg) {
    super(aCode, aMsg, aStrArg);
  }
  public EElPDFPublicKeySecurityHandlerError(int aCode, String aMsg, String aStrArg, int aIntArg) {
    super(aCode, aMsg, aStrArg, aIntArg);
  }
  public EElPDFPublicKeySecurityHandlerError(int aCode, String aMsg, String aStrArg, int aIntArg, int aIntArg2) {
    super(aCode, aMsg, aStrArg, aIntArg, aIntArg2);
  }
  public EElPDFPublicKeySecurityHandlerError(int aCode, String aMsg, String aStrArg, String aStrArg2) {
    super(aCode, aMsg, aStrArg, aStrArg2);
  }
  public EElPDFPublicKeySecurityHandlerError(int aCode, String aMsg, boolean aFlag) {
    super(aCode, aMsg, aFlag);
  }
  /**
   * Message-only and cause-only forms carry no numeric code into the superclass.
   */
  public EElPDFPublicKeySecurityHandlerError(String aMsg) {
    super(aMsg);
  }
  public EElPDFPublicKeySecurityHandlerError(String aMsg, Throwable aCause) {
    super(aMsg, aCause);
  }
  public EElPDFPublicKeySecurityHandlerError(String aMsg, Object[] aArgs) {
    super(aMsg, aArgs);
  }
  public EElPDFPublicKeySecurityHandlerError(Throwable aCause) {
    super(aCause);
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
