/*
 * Defines the exception for vCard and calendar errors. It extends EObnoRixError directly, so it is
 * not caught by handlers for EElWebDAVError. The overloads combine a code C, an optional sub-code
 * SC, a message, and up to three extra string, int or boolean values; how these are formatted is
 * decided in EObnoRixError. The static initializer calls an empty helper, so loading the class has
 * no further effect.
 */
package obnorix.DAVCommon;

import obnorix.Base.EObnoRixError;

/**
 * Error type for vCard and calendar handling; every constructor only forwards its arguments
 * unchanged to EObnoRixError.
 */
public class EElVCardCalError extends EObnoRixError {
	public EElVCardCalError() {
		super();
	}
	public EElVCardCalError(String Msg) {
		super(Msg);
	}
	public EElVCardCalError(int C, String Msg) {
		super(C, Msg);
	}
	public EElVCardCalError (int C, int SC, String Msg) {
		super(C, SC, Msg);
	}
	public EElVCardCalError(int C, String Msg, String P1) {
		super(C, Msg, P1);
	}
	public EElVCardCalError(int C, int SC, String Msg, String P1) {
		super(C, SC, Msg, P1);
	}
	public EElVCardCalError(int C, String Msg, boolean P1) {
		super(C, Msg, P1);
	}
	public EElVCardCalError(int C, String Msg, int P1) {
		super(C, Msg, P1);
	}
	public EElVCardCalError(int C, int SC, String Msg, int P1) {
		super(C, SC, Msg, P1);
	}
	public EElVCardCalError(int C, int SC, String Msg, int P1, int P2) {
		super(C, SC, Msg, P1, P2);
	}
	public EElVCardCalError(int C, int SC, String Msg, int P1, String P2) {
		super(C, SC, Msg, P1, P2);
	}
	public EElVCardCalError(int C, int SC, String Msg, String P1, String P2) {
		super(C, SC, Msg, P1, P2);
	}
	public EElVCardCalError(int C, String Msg, int P1, int P2) {
		super(C, Msg, P1, P2);
	}
	/**
	 * Here SC follows Msg, unlike the overloads that put SC before Msg; arguments must be passed
	 * in this order.
	 */
	public EElVCardCalError(int C, String Msg, int SC, int P1, int P2, int P3) {
		super(C, Msg, SC, P1, P2, P3);
	}
	public EElVCardCalError(int C, String Msg, int P1, String P2) {
		super(C, Msg, P1, P2);
	}
	/**
	 * Takes an Exception; the overload at 233 accepts any Throwable, with no code.
	 */
	public EElVCardCalError(int C, String Msg, Exception E) {
		super(C, Msg, E);
	}
	public EElVCardCalError(int C, String Msg, String obj, int P1) {
		super(C, Msg, obj, P1);
	}
	public EElVCardCalError(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Params are handed to EObnoRixError as one array for the message.
	 */
	public EElVCardCalError(String Msg, Object[] Params) {
		super(Msg, Params);
	}

	public EElVCardCalError(Throwable cause) {
		super(cause);
	}
	public EElVCardCalError(int C, String Msg, int P1, int P2, int P3) {
		super(C, Msg, P1, P2, P3);
	}
	public EElVCardCalError(int C, String Msg, String P1, String P2) {
		super(C, Msg, P1, P2);
	}
	public EElVCardCalError(int C, String Msg, String P1, int P2, int P3) {
		super(C, Msg, P1, P2, P3);
	}

	static { fpc_init_typed_consts_helper();	}

	/**
	 * Empty; the static block invokes it when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{

	}

}
