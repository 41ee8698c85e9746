/*
 * An EElSSLError subtype that adds no state or behaviour: each constructor passes its arguments
 * unchanged to the EElSSLError constructor with the same parameter list, so both classes offer the
 * same overloads. Catching EElSSLError also catches this type, but catching this type does not
 * catch EElSSLServerError, EElSecureClientError or EElSecureServerError, which extend EElSSLError
 * beside it.
 */
package obnorix.SSLCommon;

public class EElSSLClientError extends EElSSLError {

  public EElSSLClientError() {
  }

  static {
    // The helper called here has an empty body, so class initialization does nothing beyond this
    // call.
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * A bare null as the second argument is ambiguous between this overload and the Object[] one, so
   * cast it.
   */
  public EElSSLClientError(String _param1, Throwable _param2) {
	super(_param1, _param2);
  }

  public EElSSLClientError(Throwable _param1) {
	super(_param1);
  }

  public EElSSLClientError(String _param1, Object[] _param2) {
	super(_param1, _param2);
  }

  public EElSSLClientError(String _param1) {
	super(_param1);
  }

  /**
   * Overloads in this group start with two int values, then a message string, then up to two extra
   * int or String values.
   */
  public EElSSLClientError(int _ec, int _param1, String _msg) {
	super(_ec, _param1, _msg);
}
  public EElSSLClientError(int _ec, int _param1, String _msg, int _param2) {
	super(_ec, _param1, _msg, _param2);
}
  public EElSSLClientError(int _ec, int _param1, String _msg, int _param2, int _param3) {
	super(_ec, _param1, _msg, _param2,_param3);
}
  public EElSSLClientError(int _ec, int _param1, String _msg, int _param2, String _param3) {
	super(_ec, _param1, _msg, _param2,_param3);
}
  public EElSSLClientError(int _ec, int _param1, String _msg, String _param2) {
	super(_ec, _param1, _msg, _param2);
}
  public EElSSLClientError(int _ec, int _param1, String _msg, String _param2, String _param3) {
	super(_ec, _param1, _msg, _param2,_param3);
}

  public EElSSLClientError(int _ec, String _param1) {
	super(_ec, _param1);
}
  /**
   * Passing a literal null as the third argument is ambiguous between this Exception overload and
   * the String one; cast it to pick one.
   */
  public EElSSLClientError(int _ec, String _param1, Exception _param2) {
	super(_ec, _param1, _param2);
}
  public EElSSLClientError(int _ec, String _param1, int _param2) {
	super(_ec, _param1, _param2);
}
  public EElSSLClientError(int _ec, String _param1, int _param2, int _param3) {
	super(_ec, _param1, _param2,_param3);
}
  public EElSSLClientError(int _ec, String _param1, int _param2, int _param3, int _param4) {
	super(_ec, _param1, _param2,_param3,_param4);
}
  public EElSSLClientError(int _ec, String _param1, int _param2, int _param3, int _param4, int _param5) {
	super(_ec, _param1, _param2,_param3,_param4,_param5);
}
  public EElSSLClientError(int _ec, String _param1, int _param2, String _param3) {
	super(_ec, _param1, _param2,_param3);
}
  public EElSSLClientError(int _ec, String _param1, String _param2) {
	super(_ec, _param1, _param2);
}
  public EElSSLClientError(int _ec, String _param1, String _param2, int _param3) {
	super(_ec, _param1, _param2,_param3);
}
  public EElSSLClientError(int _ec, String _param1, String _param2, int _param3, int _param4) {
	super(_ec, _param1, _param2,_param3,_param4);
}
  public EElSSLClientError(int _ec, String _param1, String _param2, String _param3) {
	super(_ec, _param1, _param2,_param3);
}
  public EElSSLClientError(int _ec, String _param1, boolean _param2) {
	super(_ec, _param1, _param2);
}


}
