/*
 * Exception type for SAML service-provider failures that adds no behaviour of its own: each
 * constructor passes its arguments unchanged to the matching EElSAMLError constructor. The forms
 * differ in what they take: a plain message, a cause, format arguments, one leading integer code,
 * or two leading integers. Most forms then add up to four string or integer parameters after the
 * message.
 */
package obnorix.SAMLSP;

import obnorix.SAMLCommon.EElSAMLError;

public class EElSAMLSPError extends EElSAMLError {

  static {
    // Runs once when the class is loaded. The helper it calls has an empty body, so loading sets
    // up no constants.
    EElSAMLSPError.fpc_init_typed_consts_helper();
  }

  public EElSAMLSPError(String message) {
    super(message);
  }

  public EElSAMLSPError(String message, Throwable throwable) {
    super(message, throwable);
  }

  public EElSAMLSPError(String message, Object[] args) {
    super(message, args);
  }

  public EElSAMLSPError(Throwable throwable) {
    super(throwable);
  }

  /**
   * Leaves the message and code to whatever the parent's no-argument constructor sets.
   */
  public EElSAMLSPError() {
  }

  public EElSAMLSPError(int code, String message) {
    super(code, message);
  }

  public EElSAMLSPError(int code, String message, boolean externalException) {
    super(code, message, externalException);
  }

  public EElSAMLSPError(int code, String message, String param1) {
    super(code, message, param1);
  }

  public EElSAMLSPError(int code, String message, int param1) {
    super(code, message, param1);
  }

  public EElSAMLSPError(int code, String message, Exception exception) {
    super(code, message, exception);
  }

  /**
   * In forms with two leading integers, the first goes to the parent as code and the second as
   * vsec, both ahead of the message.
   */
  public EElSAMLSPError(int code, int vsec, String message, int param1) {
    super(code, vsec, message, param1);
  }

  public EElSAMLSPError(int code, int vsec, String message) {
    super(code, vsec, message);
  }

  public EElSAMLSPError(int code, int vsec, String message, int param1, int param2) {
    super(code, vsec, message, param1, param2);
  }

  public EElSAMLSPError(int code, String message, int param1, int param2) {
    super(code, message, param1, param2);
  }

  public EElSAMLSPError(int code, int vsec, String message, String param1) {
    super(code, vsec, message, param1);
  }

  public EElSAMLSPError(int code, int vsec, String message, int param1, String param2) {
    super(code, vsec, message, param1, param2);
  }

  /**
   * Java picks the overload by argument types. A call such as (code, msg, "x", 5) reaches this
   * String-then-int form, while (code, msg, 5, "x") reaches the int-then-String form below.
   */
  public EElSAMLSPError(int code, String message, String param1, int param2) {
    super(code, message, param1, param2);
  }

  public EElSAMLSPError(int code, String message, int param1, String param2) {
    super(code, message, param1, param2);
  }

  public EElSAMLSPError(int code, String message, String param1, int param2, int param3) {
    super(code, message, param1, param2, param3);
  }

  public EElSAMLSPError(int code, String message, int param1, int param2, int param3) {
    super(code, message, param1, param2, param3);
  }

  public EElSAMLSPError(int code, int vsec, String message, String param1, String param2) {
    super(code, vsec, message, param1, param2);
  }

  public EElSAMLSPError(int code, String message, String param1, String param2) {
    super(code, message, param1, param2);
  }

  public EElSAMLSPError(int code, String message, int param1, int param2, int param3, int param4) {
    super(code, message, param1, param2, param3, param4);
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
