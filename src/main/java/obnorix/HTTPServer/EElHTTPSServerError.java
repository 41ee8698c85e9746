/*
 * Provides the HTTPS server's exception type under EObnoRixError, with one constructor for each
 * argument shape from none up to six arguments. These shapes cover a code, help context, stream,
 * handle, parameter names and an inner cause. A static initializer calls the class's helper once,
 * when the class is first loaded.
 */
package obnorix.HTTPServer;

import obnorix.Base.EObnoRixError;

/**
 * Error type for the HTTPS server. Every constructor forwards its arguments unchanged to
 * EObnoRixError, so a constructor's meaning is whatever the matching superclass constructor
 * defines.
 */
public class EElHTTPSServerError extends EObnoRixError {
  static {
    // Runs once when the class is initialized, before any constructor; the helper it calls is the
    // empty method at the bottom of this class.
    fpc_init_typed_consts_helper();
  }

  public EElHTTPSServerError() {
    super();
  }

  public EElHTTPSServerError(String Msg) {
    super(Msg);
  }

  public EElHTTPSServerError(String Msg, Object[] Args) {
    super(Msg, Args);
  }

  public EElHTTPSServerError(int ACode, String Msg) {
    super(ACode, Msg);
  }

  public EElHTTPSServerError(int ACode, int HelpCtx, String Msg) {
    super(ACode, HelpCtx, Msg);
  }

  public EElHTTPSServerError(int ACode, int HelpCtx, String Msg, int AErrorStream) {
    super(ACode, HelpCtx, Msg, AErrorStream);
  }

  public EElHTTPSServerError(int ACode, int HelpCtx, String Msg, int AErrorStream, int Code) {
    super(ACode, HelpCtx, Msg, AErrorStream, Code);
  }

  public EElHTTPSServerError(int ACode, String Msg, int AErrorStream) {
    super(ACode, Msg, AErrorStream);
  }

  /**
   * Has the same arity as the (int, String, int, String) and (int, String, String, int) overloads;
   * the static types of the third and fourth arguments decide which superclass constructor runs.
   */
  public EElHTTPSServerError(int ACode, String Msg, int AErrorHandle, int variant) {
    super(ACode, Msg, AErrorHandle, variant);
  }

  public EElHTTPSServerError(int ACode, String Msg, int AErrorStream, int Code, int SoftCode) {
    super(ACode, Msg, AErrorStream, Code, SoftCode);
  }

  public EElHTTPSServerError(int ACode, int HelpCtx, String Msg, int AErrorStream, String AFileName) {
    super(ACode, HelpCtx, Msg, AErrorStream, AFileName);
  }

  public EElHTTPSServerError(int ACode, String Msg, int AErrorStream, String AParamStr) {
    super(ACode, Msg, AErrorStream, AParamStr);
  }

  public EElHTTPSServerError(int ACode, int HelpCtx, String Msg, String AParamStr) {
    super(ACode, HelpCtx, Msg, AParamStr);
  }

  public EElHTTPSServerError(int ACode, String Msg, String AClassSt, String AMethodSt) {
    super(ACode, Msg, AClassSt, AMethodSt);
  }

  public EElHTTPSServerError(int ACode, String Msg, String AParamStr, int AErrorHandle) {
    super(ACode, Msg, AParamStr, AErrorHandle);
  }

  public EElHTTPSServerError(int ACode, String Msg, String AParamStr, int AErrorHandle, int Code) {
    super(ACode, Msg, AParamStr, AErrorHandle, Code);
  }

  public EElHTTPSServerError(int ACode, int HelpCtx, String Msg, String AParamStr, String AParamName) {
    super(ACode, HelpCtx, Msg, AParamStr, AParamName);
  }

  public EElHTTPSServerError(int ACode, String Msg, String AParamStr) {
    super(ACode, Msg, AParamStr);
  }

  /**
   * Takes an Exception, while the two overloads below take any Throwable; passing an Error
   * together with a code and message does not compile against this one.
   */
  public EElHTTPSServerError(int ACode, String Msg, Exception AInnerException) {
    super(ACode, Msg, AInnerException);
  }

  public EElHTTPSServerError(String Msg, Throwable AInnerException) {
    super(Msg, AInnerException);
  }

  public EElHTTPSServerError(Throwable AInnerException) {
    super(AInnerException);
  }

  /**
   * Differs from the (int, String, String) and (int, String, int) overloads only in the type of
   * its third argument.
   */
  public EElHTTPSServerError(int ACode, String Msg, boolean lordly) {
    super(ACode, Msg, lordly);
  }

  public EElHTTPSServerError(int ACode, String Msg, int AErrorStream, int variant, int Code, int SoftCode) {
    super(ACode, Msg, AErrorStream, variant, Code, SoftCode);
  }

  /**
   * Is public and static, so it can also be called directly; its body is empty, so each call does
   * nothing.
   */
  public static void fpc_init_typed_consts_helper() {
  }
}
