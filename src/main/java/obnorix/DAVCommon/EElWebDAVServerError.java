/*
 * Defines the exception for WebDAV server-side errors. It extends EElWebDAVError, so it is caught
 * together with client errors by handlers for the base type. Each constructor hands its arguments
 * to the EElWebDAVError overload of the same shape. Those overloads combine a code, an optional
 * sub-code, a message and extra values.
 */
package obnorix.DAVCommon;

public class EElWebDAVServerError extends EElWebDAVError 
{

	public EElWebDAVServerError() {
		super();
	}

	public EElWebDAVServerError(String Msg) {
		super(Msg);
	}

	/**
	 * Message plus cause, without a numeric code.
	 */
	public EElWebDAVServerError(String Msg, Throwable e) {
		super(Msg, e);
	}

	public EElWebDAVServerError(int C, String Msg) {
		super(C, Msg);
	}

	public EElWebDAVServerError(int C, int SC, String Msg) {
		super(C, SC, Msg);
	}

	public EElWebDAVServerError(Throwable e) {
		super(e);
	}

	public EElWebDAVServerError(int C, String Msg, String P1) {
		super(C, Msg, P1);
	}

	public EElWebDAVServerError(int C, int SC, String Msg, String P1) {
		super(C, SC, Msg, P1);
	}

	public EElWebDAVServerError(int C, String Msg, boolean P1) {
		super(C, Msg, P1);
	}
	public EElWebDAVServerError(int C, String Msg, int P1) {
		super(C, Msg, P1);
	}
	public EElWebDAVServerError(int C, int SC, String Msg, int P1) {
		super(C, SC, Msg, P1);
	}
	public EElWebDAVServerError(int C, int SC, String Msg, int P1, int P2) {
		super(C, SC, Msg, P1, P2);
	}
	public EElWebDAVServerError(int C, int SC, String Msg, int P1, String P2) {
		super(C, SC, Msg, P1, P2);
	}
	public EElWebDAVServerError(int C, int SC, String Msg, String P1, String P2) {
		super(C, SC, Msg, P1, P2);
	}
	public EElWebDAVServerError(int C, String Msg, int P1, int P2) {
		super(C, Msg, P1, P2);
	}
	/**
	 * SC is placed after Msg in this overload, unlike the SC-first overloads above.
	 */
	public EElWebDAVServerError(int C, String Msg, int SC, int P1, int P2, int P3) {
		super(C, Msg, SC, P1, P2, P3);
	}
	public EElWebDAVServerError(int C, String Msg, int P1, String P2) {
		super(C, Msg, P1, P2);
	}
	public EElWebDAVServerError(int C, String Msg, Exception E) {
		super(C, Msg, E);
	}
	public EElWebDAVServerError(int C, String Msg, String obj, int P1) {
		super(C, Msg, obj, P1);
	}
	/**
	 * Message parameters are supplied as a single array.
	 */
	public EElWebDAVServerError(String Msg, Object[] Params) {
		super(Msg, Params);
	}

	public EElWebDAVServerError(int C,String Msg, int P1, int P2, int P3) {
		super(C,Msg,P1, P2,P3 );
	}
	public EElWebDAVServerError(int C,String Msg,String P1,String P2)  {
		super(C,Msg,P1, P2 );
	}
	public EElWebDAVServerError(int C,String Msg,String P1,int P2,int P3) {
		super(C,Msg,P1, P2,P3 );
	}
	static { fpc_init_typed_consts_helper();	}

	/**
	 * Empty helper invoked by the static initializer.
	 */
	public static void fpc_init_typed_consts_helper()
	{

	}
}
