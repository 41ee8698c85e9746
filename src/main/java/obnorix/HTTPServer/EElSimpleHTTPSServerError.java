/*
 * Declares the error type for the simple HTTPS server as a subclass of EElSimpleSSLServerError.
 * Each of its constructors passes its arguments to the superclass unchanged, so message, code and
 * inner-exception handling are decided there. A static initializer calls the class's own helper
 * once, when the class is first loaded.
 */
package obnorix.HTTPServer;

import obnorix.SSLServer.EElSimpleSSLServerError;

/**
 * Sits under the SSL server error type, so a handler that catches EElSimpleSSLServerError also
 * catches this one.
 */
public class EElSimpleHTTPSServerError extends EElSimpleSSLServerError {
  static {
    // Resolves to the helper declared in this class, which hides any same-named static method in a
    // superclass.
    fpc_init_typed_consts_helper();
  }

  public EElSimpleHTTPSServerError() {
    super();
  }

  public EElSimpleHTTPSServerError(String Msg) {
    super(Msg);
  }

  public EElSimpleHTTPSServerError(String Msg, Object[] Args) {
    super(Msg, Args);
  }

  public EElSimpleHTTPSServerError(int ACode, String Msg) {
    super(ACode, Msg);
  }

  public EElSimpleHTTPSServerError(int ACode, int HelpCtx, String Msg) {
    super(ACode, HelpCtx, Msg);
  }

  public EElSimpleHTTPSServerError(int ACode, int HelpCtx, String Msg, int AErrorStream) {
    super(ACode, HelpCtx, Msg, AErrorStream);
  }

  public EElSimpleHTTPSServerError(int ACode, int HelpCtx, String Msg, int AErrorStream, int Code) {
    super(ACode, HelpCtx, Msg, AErrorStream, Code);
  }

  public EElSimpleHTTPSServerError(int ACode, String Msg, int AErrorStream) {
    super(ACode, Msg, AErrorStream);
  }

  /**
   * Its int third and fourth arguments set it apart from the (int, String, int, String) and (int,
   * String, String, int) overloads of equal arity.
   */
  public EElSimpleHTTPSServerError(int ACode, String Msg, int AErrorHandle, int variant) {
    super(ACode, Msg, AErrorHandle, variant);
  }

  public EElSimpleHTTPSServerError(int ACode, String Msg, int AErrorStream, int Code, int SoftCode) {
    super(ACode, Msg, AErrorStream, Code, SoftCode);
  }

  public EElSimpleHTTPSServerError(int ACode, int HelpCtx, String Msg, int AErrorStream, String AFileName) {
    super(ACode, HelpCtx, Msg, AErrorStream, AFileName);
  }

  public EElSimpleHTTPSServerError(int ACode, String Msg, int AErrorStream, String AParamStr) {
    super(ACode, Msg, AErrorStream, AParamStr);
  }

  public EElSimpleHTTPSServerError(int ACode, int HelpCtx, String Msg, String AParamStr) {
    super(ACode, HelpCtx, Msg, AParamStr);
  }

  public EElSimpleHTTPSServerError(int ACode, String Msg, String AClassSt, String AMethodSt) {
    super(ACode, Msg, AClassSt, AMethodSt);
  }

  public EElSimpleHTTPSServerError(int ACode, String Msg, String AParamStr, int AErrorHandle) {
    super(ACode, Msg, AParamStr, AErrorHandle);
  }

  public EElSimpleHTTPSServerError(int ACode, String Msg, String AParamStr, int AErrorHandle, int Code) {
    super(ACode, Msg, AParamStr, AErrorHandle, Code);
  }

  public EElSimpleHTTPSServerError(int ACode, int HelpCtx, String Msg, String AParamStr, String AParamName) {
    super(ACode, HelpCtx, Msg, AParamStr, AParamName);
  }

  public EElSimpleHTTPSServerError(int ACode, String Msg, String AParamStr) {
    super(ACode, Msg, AParamStr);
  }

  /**
   * Needs an Exception; a Throwable cause goes through the (String, Throwable) or (Throwable)
   * overloads, which carry no code.
   */
  public EElSimpleHTTPSServerError(int ACode, String Msg, Exception AInnerException) {
    super(ACode, Msg, AInnerException);
  }

  public EElSimpleHTTPSServerError(String Msg, Throwable AInnerException) {
    super(Msg, AInnerException);
  }

  public EElSimpleHTTPSServerError(Throwable AInnerException) {
    super(AInnerException);
  }

  public EElSimpleHTTPSServerError(int ACode, String Msg, boolean lordly) {
    super(ACode, Msg, lordly);
  }

  /**
   * Takes six arguments and, like the rest, forwards them in the same order to the matching
   * superclass constructor.
   */
  public EElSimpleHTTPSServerError(int ACode, String Msg, int AErrorStream, int variant, int Code, int SoftCode) {
    super(ACode, Msg, AErrorStream, variant, Code, SoftCode);
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
