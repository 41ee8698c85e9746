/*
 * Defines the exception for errors on the WebDAV client side. It extends EElWebDAVError, so a
 * catch of EElWebDAVError also catches it. Every constructor passes its arguments to the
 * EElWebDAVError overload with the same parameter list. Those overloads mix a code C, an optional
 * sub-code SC, a message and up to three extra values.
 */
package obnorix.DAVCommon;

public class EElWebDAVClientError extends EElWebDAVError 
{
	public EElWebDAVClientError() {
		super();
	}

	public EElWebDAVClientError(String Msg) {
		super(Msg);
	}

	public EElWebDAVClientError(int C, String Msg) {
		super(C, Msg);
	}

	public EElWebDAVClientError(int C, int SC, String Msg) {
		super(C, SC, Msg);
	}

	/**
	 * Wraps a cause with a message and no numeric code.
	 */
	public EElWebDAVClientError (String Msg, Throwable e) {
		super(Msg, e);
	}

	public EElWebDAVClientError(int C, String Msg, String P1) {
		super(C, Msg, P1);
	}

	public EElWebDAVClientError(int C, int SC, String Msg, String P1) {
		super(C, SC, Msg, P1);
	}

	public EElWebDAVClientError(int C, String Msg, boolean P1) {
		super(C, Msg, P1);
	}
	public EElWebDAVClientError(int C, String Msg, int P1) {
		super(C, Msg, P1);
	}

	public EElWebDAVClientError(int C, int SC, String Msg, int P1) {
		super(C, SC, Msg, P1);
	}
	public EElWebDAVClientError(int C, int SC, String Msg, int P1, int P2) {
		super(C, SC, Msg, P1, P2);
	}
	public EElWebDAVClientError(int C, int SC, String Msg, int P1, String P2) {
		super(C, SC, Msg, P1, P2);
	}
	public EElWebDAVClientError(int C, int SC, String Msg, String P1, String P2) {
		super(C, SC, Msg, P1, P2);
	}
	public EElWebDAVClientError(int C, String Msg, int P1, int P2) {
		super(C, Msg, P1, P2);
	}
	/**
	 * SC comes after Msg in this overload, not before it as in the others.
	 */
	public EElWebDAVClientError(int C, String Msg, int SC, int P1, int P2, int P3) {
		super(C, Msg, SC, P1, P2, P3);
	}
	public EElWebDAVClientError(int C, String Msg, int P1, String P2) {
		super(C, Msg, P1, P2);
	}
	public EElWebDAVClientError(int C, String Msg, Exception E) {
		super(C, Msg, E);
	}
	public EElWebDAVClientError(int C, String Msg, String obj, int P1) {
		super(C, Msg, obj, P1);
	}
	public EElWebDAVClientError(Throwable e) {
		super(e);
	}
	/**
	 * The message parameters travel together as one array.
	 */
	public EElWebDAVClientError(String Msg, Object[] Params) {
		super(Msg, Params);
	}
	public EElWebDAVClientError(int C, String Msg, int P1, int P2, int P3) {
		super(C, Msg, P1, P2, P3);
	}
	public EElWebDAVClientError(int C, String Msg, String P1, String P2) {
		super(C, Msg, P1, P2);
	}
	public EElWebDAVClientError(int C, String Msg, String P1, int P2, int P3) {
		super(C, Msg, P1, P2, P3);
	}
    static { fpc_init_typed_consts_helper();	}

    /**
     * Empty helper run once from the static initializer.
     */
    public static void fpc_init_typed_consts_helper()
    {

    }
}
