/*
 * An EElSSLError subtype with no fields or logic of its own: each constructor hands its arguments
 * unchanged to the EElSSLError constructor with the same parameter list, so the overload sets
 * match. A handler for EElSSLError also receives this type, while a handler for this type misses
 * EElSSLClientError, EElSecureClientError and EElSecureServerError, which are its siblings under
 * EElSSLError.
 */
package obnorix.SSLCommon;

public class EElSSLServerError extends EElSSLError {

  public EElSSLServerError() {
  }

  static {
    // The helper has an empty body, so this call, made once at class initialization, has no
    // effect.
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public EElSSLServerError(int _ec, int _param1, String _msg, int _param2, String _param3) {
	super(_ec, _param1, _msg, _param2, _param3);
  }
  public EElSSLServerError(int _ec, int _param1, String _msg, int _param2) {
	super(_ec, _param1, _msg, _param2);
  }
  /**
   * This group takes two int values, a message string and up to two extra int or String values.
   */
  public EElSSLServerError(int _ec, int _param1, String _msg) {
	super(_ec, _param1, _msg);
  }
  public EElSSLServerError(int _ec, String _param1) {
	super(_ec, _param1);
  }
  /**
   * A literal null third argument fits both this Exception overload and the String one, so it
   * needs a cast to compile.
   */
  public EElSSLServerError(int _ec, String _param1, Exception _param2) {
	super(_ec, _param1, _param2);
  }
  public EElSSLServerError(int _ec, String _param1, String _param2) {
	super(_ec, _param1, _param2);
  }
  public EElSSLServerError(int _ec, String _param1, String _param2, int _param3) {
	super(_ec, _param1, _param2, _param3);
  }
  public EElSSLServerError(int _ec, String _param1, boolean _param2) {
	super(_ec, _param1, _param2);
  }
  public EElSSLServerError(int _ec, String _param1, int _param2) {
	super(_ec, _param1, _param2);
  }
  public EElSSLServerError(int _ec, String _param1, int _param2, int _param3) {
	super(_ec, _param1, _param2, _param3);
  }
  public EElSSLServerError(int _ec, String _param1, String _param2, int _param3, int _param4) {
	super(_ec, _param1, _param2, _param3, _param4);
  }
  public EElSSLServerError(int _ec, String _param1, int _param2, String _param3) {
	super(_ec, _param1, _param2, _param3);
  }
  public EElSSLServerError(int _ec, String _param1, int _param2, int _param3, int _param4) {
	super(_ec, _param1, _param2, _param3, _param4);
  }
  public EElSSLServerError(int _ec, String _param1, int _param2, int _param3, int _param4, int _param5) {
	super(_ec, _param1, _param2, _param3, _param4, _param5);
  }
  public EElSSLServerError(int _ec, String _param1, String _param2, String _param3) {
	super(_ec, _param1, _param2, _param3);
  }
  public EElSSLServerError(int _ec, int _param1, String _msg, String _param2) {
	super(_ec, _param1, _msg, _param2);
  }
  public EElSSLServerError(int _ec, int _param1, String _msg, String _param2, String _param3) {
	super(_ec, _param1, _msg, _param2, _param3);
  }
  public EElSSLServerError(int _ec, int _param1, String _msg, int _param2, int _param3) {
	super(_ec, _param1, _msg, _param2, _param3);
  }
  public EElSSLServerError(String _param1) {
	super(_param1);
  }
  /**
   * A bare null second argument is ambiguous between this overload and the Object[] one; cast it.
   */
  public EElSSLServerError(String _param1, Throwable _param2) {
	super(_param1, _param2);
  }
  public EElSSLServerError(Throwable _param1) {
	super(_param1);
  }
  public EElSSLServerError(String _param1, Object[] _param2) {
	super(_param1, _param2);
  }

}
