/*
 * EElSSLClientError, EElSSLServerError, EElSecureClientError and EElSecureServerError extend this
 * class and mirror its constructor list exactly, each of their constructors calling the one here
 * with the same parameter list. After the message and cause forms, its overloads fall into three
 * shapes: originator with an int errorcode, originator with a String errorcode0, and originator
 * with msg directly.
 */
package obnorix.SSLCommon;

import obnorix.Base.EObnoRixError;

/**
 * Base of the SSL error types, derived from EObnoRixError. Every constructor only forwards
 * to the matching superclass constructor.
 */
public class EElSSLError extends EObnoRixError {

  public EElSSLError() {
  }

  static {
    // Runs once when the class is initialized; the helper it calls is empty.
    fpc_init_typed_consts_helper();
  }

  public EElSSLError(String _message, Throwable _cause) {
    super(_message, _cause);
  }

  public EElSSLError(Throwable _cause) {
    super(_cause);
  }

  /**
   * A bare null second argument is ambiguous with the Throwable overload; cast it.
   */
  public EElSSLError(String _message, Object[] _nestedvars) {
    super(_message, _nestedvars);
  }

  public EElSSLError(String _message) {
    super(_message);
  }

  public static void fpc_init_typed_consts_helper() {
  }



  /**
   * Removing or changing any overload here breaks the constructor in each subclass that forwards
   * to the same parameter list.
   */
  public EElSSLError(int originator, int errorcode, String msg) {
	super(originator, errorcode, msg);
}

  public EElSSLError(int originator, int errorcode, String msg, int param1) {
	super(originator, errorcode, msg, param1);
}

  public EElSSLError(int originator, int errorcode, String msg, int param1, int param2) {
	super(originator, errorcode, msg, param1, param2);
}

  public EElSSLError(int originator, int errorcode, String msg, int param1, String param2) {
	super(originator, errorcode, msg, param1, param2);
}

  public EElSSLError(int originator, int errorcode, String msg, String param1, String param2) {
	super(originator, errorcode, msg, param1, param2);
}

  public EElSSLError(int originator, int errorcode, String msg, String param1) {
	super(originator, errorcode, msg, param1);
}

  public EElSSLError(int originator, String errorcode0) {
	super(originator, errorcode0);
}

  public EElSSLError(int originator, String errorcode0, String msg) {
	super(originator, errorcode0, msg);
}

  public EElSSLError(int originator, String errorcode0, String msg, int param1) {
	super(originator, errorcode0, msg, param1);
}

  /**
   * Only the boolean third parameter sets this overload apart from the (int, String, String) one.
   */
  public EElSSLError(int originator, String errorcode0, boolean msg) {
	super(originator, errorcode0, msg);
}

  public EElSSLError(int originator, String errorcode0, String msg, String param1) {
	super(originator, errorcode0, msg, param1);
}

  public EElSSLError(int originator, String errorcode0, String msg, int param1, int param2) {
	super(originator, errorcode0, msg, param1, param2);
}

  /**
   * A call with null as the third argument matches both this and the (int, String, String)
   * overload and does not compile without a cast.
   */
  public EElSSLError(int originator, String msg, Exception param1) {
	super(originator, msg, param1);
}
  public EElSSLError(int originator, String msg, int param1) {
	super(originator, msg, param1);
}

  public EElSSLError(int originator, String msg, int param1, int param2) {
	super(originator, msg, param1, param2);
}

  public EElSSLError(int originator, String msg, int param1, int param2, int param3) {
	super(originator, msg, param1, param2, param3);
}

  public EElSSLError(int originator, String msg, int param1, int param2, int param3, int param4) {
	super(originator, msg, param1, param2, param3, param4);
}

  public EElSSLError(int originator, String msg, int param1, String param2) {
	super(originator, msg, param1, param2);
}

}
