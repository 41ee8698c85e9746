/*
 * Base exception for WebDAV errors, extending EObnoRixError. EElWebDAVClientError and
 * EElWebDAVServerError derive from it. TElWebDAVSupportedPrivilegeSet.loadFromXML throws it
 * directly, with code 178177, when the root element has the wrong name. Each constructor forwards
 * its arguments to the EObnoRixError overload with the same parameter list.
 */
package obnorix.DAVCommon;

import obnorix.Base.EObnoRixError;

public class EElWebDAVError extends EObnoRixError 
{
	public EElWebDAVError() {
		super();
	}
	public EElWebDAVError(String Msg) {
		super(Msg);
	}
	/**
	 * Carries a cause with a message and no numeric code.
	 */
	public EElWebDAVError(String Msg, Throwable e) {
		super(Msg, e);
	}
	public EElWebDAVError(int C, String Msg) {
		super(C, Msg);
	}
	public EElWebDAVError(int C, int SC, String Msg) {
		super(C, SC, Msg);
	}
	public EElWebDAVError (Throwable e) {
		super (e);
	}
	
	public EElWebDAVError(int C, String Msg, String P1) {
		super(C, Msg, P1);
	}
	
	public EElWebDAVError(int C, int SC, String Msg, String P1) {
		super(C, SC, Msg, P1);
	}
	public EElWebDAVError(int C, String Msg, boolean P1) {
		super(C, Msg, P1);
	}
	public EElWebDAVError(int C, String Msg, int P1) {
		super(C, Msg, P1);
	}

	public EElWebDAVError(int C, int SC, String Msg, int P1) {
		super(C, SC, Msg, P1);
	}
	public EElWebDAVError(int C, int SC, String Msg, int P1, int P2) {
		super(C, SC, Msg, P1, P2);
	}
	public EElWebDAVError(int C, int SC, String Msg, int P1, String P2) {
		super(C, SC, Msg, P1, P2);
	}
	public EElWebDAVError(int C, int SC, String Msg, String P1, String P2) {
		super(C, SC, Msg, P1, P2);
	}
	public EElWebDAVError(int C, String Msg, int P1, int P2) {
		super(C, Msg, P1, P2);
	}
	/**
	 * In this overload SC follows Msg; the other SC overloads take it before Msg.
	 */
	public EElWebDAVError(int C, String Msg, int SC, int P1, int P2, int P3) {
		super(C, Msg, SC, P1, P2, P3);
	}
	public EElWebDAVError(int C, String Msg, int P1, String P2) {
		super(C, Msg, P1, P2);
	}
	public EElWebDAVError(int C, String Msg, Exception E) {
		super(C, Msg, E);
	}
	public EElWebDAVError(int C, String Msg, String obj, int P1) {
		super(C, Msg, obj, P1);
	}

	/**
	 * Passes the message parameters on as one array.
	 */
	public EElWebDAVError (String Msg,Object[] Params) {
		super(Msg, Params);
	 }

	public EElWebDAVError(int C, String Msg, int P1, int P2, int P3) {
		super(C, Msg, P1, P2, P3);
	}
	public EElWebDAVError(int C, String Msg, String P1, String P2) {
		super(C, Msg, P1, P2);
	}
	public EElWebDAVError(int C, String Msg, String P1, int P2, int P3) {
		super(C, Msg, P1, P2, P3);
	}

	static { fpc_init_typed_consts_helper();	}

	/**
	 * Empty helper called from the static initializer.
	 */
	public static void fpc_init_typed_consts_helper()
	{

	}

}
