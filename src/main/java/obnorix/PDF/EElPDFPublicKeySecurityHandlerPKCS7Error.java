/*
 * Defines an exception that carries an error code and a detail text, built on
 * EElPDFPublicKeySecurityHandlerError. The three-argument constructor fixes the leading code at
 * 721200 and passes the caller's code twice, once as the raw code and once as the integer
 * argument. It also passes a ": "-prefixed form of the detail text. FErrorInfo keeps the text
 * exactly as given, for getErrorInfo. Every other constructor forwards unchanged to the superclass
 * and leaves FErrorInfo null.
 */
package obnorix.PDF;

import org.freepascal.rtl.system;

public class EElPDFPublicKeySecurityHandlerPKCS7Error extends EElPDFPublicKeySecurityHandlerError
{
  /**
   * Detail text exactly as given to the three-argument constructor, without the ": " prefix.
   */
  protected String FErrorInfo;

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Example: with aCode 5 and aErrorInfo "bad", the superclass receives (721200, 5, aMessage, 5,
   * ": bad") while getErrorInfo later returns "bad"; formatErrorInfo is static because only static
   * calls may appear in the super(...) argument list.
   */
  public EElPDFPublicKeySecurityHandlerPKCS7Error(String aMessage, int aCode, String aErrorInfo) {
    super(721200, aCode, aMessage, aCode, formatErrorInfo(aErrorInfo));
    {
      // Assigned only after the superclass constructor returns, so superclass code that runs
      // during construction sees FErrorInfo as null.
      FErrorInfo = aErrorInfo;
    }
  }

  // Non-empty error info is prefixed with ": "
  private static String formatErrorInfo(String aErrorInfo) {
    // Null and empty text are returned unchanged, so the superclass receives null or an empty
    // string rather than a lone ": ".
    if ((aErrorInfo == null ? 0 : aErrorInfo.length()) <= 0)
      return aErrorInfo;
    // The one-element array is the output slot for the runtime concatenation helper, which leaves
    // the joined string in result[0].
    String[] result = new String[1];
    system.fpc_initialize_array_unicodestring(result, 0);
    result[0] = aErrorInfo;
    system.fpc_unicodestr_concat(result, ": ", aErrorInfo);
    return result[0];
  }

  /**
   * This and all the overloads below forward unchanged to the superclass and never set FErrorInfo.
   */
  public EElPDFPublicKeySecurityHandlerPKCS7Error() {
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, int aErrRawCode, String aMsg) {
    super(aCode, aErrRawCode, aMsg);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, int aErrRawCode, String aMsg, int aIntArg) {
    super(aCode, aErrRawCode, aMsg, aIntArg);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, int aErrRawCode, String aMsg, int aIntArg, int aIntArg2) {
    super(aCode, aErrRawCode, aMsg, aIntArg, aIntArg2);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, int aErrRawCode, String aMsg, int aIntArg, String aStrArg) {
    super(aCode, aErrRawCode, aMsg, aIntArg, aStrArg);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, int aErrRawCode, String aMsg, String aStrArg) {
    super(aCode, aErrRawCode, aMsg, aStrArg);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, int aErrRawCode, String aMsg, String aStrArg, String aStrArg2) {
    super(aCode, aErrRawCode, aMsg, aStrArg, aStrArg2);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, String aMsg) {
    super(aCode, aMsg);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, String aMsg, int aIntArg) {
    super(aCode, aMsg, aIntArg);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, String aMsg, int aIntArg, int aIntArg2) {
    super(aCode, aMsg, aIntArg, aIntArg2);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, String aMsg, int aIntArg, int aIntArg2, int aIntArg3) {
    super(aCode, aMsg, aIntArg, aIntArg2, aIntArg3);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, String aMsg, int aIntArg, int aIntArg2, int aIntArg3, int aIntArg4) {
    super(aCode, aMsg, aIntArg, aIntArg2, aIntArg3, aIntArg4);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, String aMsg, int aIntArg, String aStrArg) {
    super(aCode, aMsg, aIntArg, aStrArg);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, String aMsg, Exception aInnerException) {
    super(aCode, aMsg, aInnerException);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, String aMsg, String aStrArg) {
    super(aCode, aMsg, aStrArg);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, String aMsg, String aStrArg, int aIntArg) {
    super(aCode, aMsg, aStrArg, aIntArg);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, String aMsg, String aStrArg, int aIntArg, int aIntArg2) {
    super(aCode, aMsg, aStrArg, aIntArg, aIntArg2);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, String aMsg, String aStrArg, String aStrArg2) {
    super(aCode, aMsg, aStrArg, aStrArg2);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(int aCode, String aMsg, boolean aFlag) {
    super(aCode, aMsg, aFlag);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(String aMsg) {
    super(aMsg);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(String aMsg, Throwable aCause) {
    super(aMsg, aCause);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(String aMsg, Object[] aArgs) {
    super(aMsg, aArgs);
  }
  public EElPDFPublicKeySecurityHandlerPKCS7Error(Throwable aCause) {
    super(aCause);
  }

  /**
   * Empty; the static initializer calls it once when the class is initialized.
   */
  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Returns the unprefixed detail text, or null when any constructor other than the three-argument
   * one built the object.
   */
  public String getErrorInfo() {
    return FErrorInfo;
  }
}
