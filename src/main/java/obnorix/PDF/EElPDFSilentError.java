/*
 * Defines a further exception type beneath EElPDFError with no state or behaviour of its own. Each
 * of its constructors passes its arguments straight to the EElPDFError constructor with the
 * identical parameter list. A handler can therefore single it out by type alone.
 */
package obnorix.PDF;

public class EElPDFSilentError extends EElPDFError
{
  static {
    // Runs once on class initialization, after the superclass is ready; the called helper does
    // nothing.
    fpc_init_typed_consts_helper();
  }

  /**
   * The implicit super() leaves message, code and cause at whatever EElPDFError's no-argument
   * constructor gives.
   */
  public EElPDFSilentError() {
  }
  /**
   * Two leading ints mean code then raw code; the message and any trailing int or String values
   * follow in unchanged order.
   */
  public EElPDFSilentError(int aCode, int aErrRawCode, String aMsg) {
    super(aCode, aErrRawCode, aMsg);
  }
  public EElPDFSilentError(int aCode, int aErrRawCode, String aMsg, int aIntArg) {
    super(aCode, aErrRawCode, aMsg, aIntArg);
  }
  public EElPDFSilentError(int aCode, int aErrRawCode, String aMsg, int aIntArg, int aIntArg2) {
    super(aCode, aErrRawCode, aMsg, aIntArg, aIntArg2);
  }
  public EElPDFSilentError(int aCode, int aErrRawCode, String aMsg, int aIntArg, String aStrArg) {
    super(aCode, aErrRawCode, aMsg, aIntArg, aStrArg);
  }
  public EElPDFSilentError(int aCode, int aErrRawCode, String aMsg, String aStrArg) {
    super(aCode, aErrRawCode, aMsg, aStrArg);
  }
  public EElPDFSilentError(int aCode, int aErrRawCode, String aMsg, String aStrArg, String aStrArg2) {
    super(aCode, aErrRawCode, aMsg, aStrArg, aStrArg2);
  }
  public EElPDFSilentError(int aCode, String aMsg) {
    super(aCode, aMsg);
  }
  public EElPDFSilentError(int aCode, String aMsg, int aIntArg) {
    super(aCode, aMsg, aIntArg);
  }
  public EElPDFSilentError(int aCode, String aMsg, int aIntArg, int aIntArg2) {
    super(aCode, aMsg, aIntArg, aIntArg2);
  }
  public EElPDFSilentError(int aCode, String aMsg, int aIntArg, int aIntArg2, int aIntArg3) {
    super(aCode, aMsg, aIntArg, aIntArg2, aIntArg3);
  }
  public EElPDFSilentError(int aCode, String aMsg, int aIntArg, int aIntArg2, int aIntArg3, int aIntArg4) {
    super(aCode, aMsg, aIntArg, aIntArg2, aIntArg3, aIntArg4);
  }
  public EElPDFSilentError(int aCode, String aMsg, int aIntArg, String aStrArg) {
    super(aCode, aMsg, aIntArg, aStrArg);
  }
  /**
   * The inner exception must be an Exception; an Error can only be attached through the (String,
   * Throwable) overload.
   */
  public EElPDFSilentError(int aCode, String aMsg, Exception aInnerException) {
    super(aCode, aMsg, aInnerException);
  }
  public EElPDFSilentError(int aCode, String aMsg, String aStrArg) {
    super(aCode, aMsg, aStrArg);
  }
  public EElPDFSilentError(int aCode, String aMsg, String aStrArg, int aIntArg) {
    super(aCode, aMsg, aStrArg, aIntArg);
  }
  public EElPDFSilentError(int aCode, String aMsg, String aStrArg, int aIntArg, int aIntArg2) {
    super(aCode, aMsg, aStrArg, aIntArg, aIntArg2);
  }
  public EElPDFSilentError(int aCode, String aMsg, String aStrArg, String aStrArg2) {
    super(aCode, aMsg, aStrArg, aStrArg2);
  }
  public EElPDFSilentError(int aCode, String aMsg, boolean aFlag) {
    super(aCode, aMsg, aFlag);
  }
  /**
   * Message-only, message-and-cause and cause-only forms carry no numeric code.
   */
  public EElPDFSilentError(String aMsg) {
    super(aMsg);
  }
  public EElPDFSilentError(String aMsg, Throwable aCause) {
    super(aMsg, aCause);
  }
  public EElPDFSilentError(String aMsg, Object[] aArgs) {
    super(aMsg, aArgs);
  }
  public EElPDFSilentError(Throwable aCause) {
    super(aCause);
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
