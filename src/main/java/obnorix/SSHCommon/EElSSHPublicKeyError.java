/*
 * Defines an exception type for SSH public key failures within the library's EObnoRixError
 * hierarchy, so any handler that catches that base type also catches this one. Each constructor
 * passes a message, optional integer codes, and optional formatting arguments or a cause straight
 * to the matching base constructor, and the class keeps no fields.
 */
package obnorix.SSHCommon;

import obnorix.Base.EObnoRixError;

/**
 * Error type for SSH public key failures; it adds no state or behaviour of its own, so every
 * constructor only forwards its arguments unchanged to EObnoRixError.
 */
public class EElSSHPublicKeyError extends EObnoRixError {

	static {
		// Runs once when the class is first initialized; the helper it calls has an empty body, so
		// initializing the class does no other work.
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * With no explicit super call, Java invokes EObnoRixError's no-argument constructor, so that
	 * constructor must stay accessible.
	 */
	public EElSSHPublicKeyError() {}
	/**
	 * Overloads taking two leading integers pass both to the base, together with the message and
	 * up to two int or String arguments.
	 */
	public EElSSHPublicKeyError(int ex_position, int element, String ex_message) { super(ex_position, element, ex_message); }
	public EElSSHPublicKeyError(int ex_position, int element, String ex_message, int arg0) { super(ex_position, element, ex_message, arg0); }
	public EElSSHPublicKeyError(int ex_position, int element, String ex_message, int arg0, int arg1) { super(ex_position, element, ex_message, arg0, arg1); }
	public EElSSHPublicKeyError(int ex_position, int element, String ex_message, int arg0, String arg1) { super(ex_position, element, ex_message, arg0, arg1); }
	public EElSSHPublicKeyError(int ex_position, int element, String ex_message, String arg0) { super(ex_position, element, ex_message, arg0); }
	public EElSSHPublicKeyError(int ex_position, int element, String ex_message, String arg0, String arg1) { super(ex_position, element, ex_message, arg0, arg1); }
	public EElSSHPublicKeyError(int ex_position, String ex_message) { super(ex_position, ex_message); }
	public EElSSHPublicKeyError(int ex_position, String ex_message, int arg0) { super(ex_position, ex_message, arg0); }
	public EElSSHPublicKeyError(int ex_position, String ex_message, int arg0, int arg1) { super(ex_position, ex_message, arg0, arg1); }
	public EElSSHPublicKeyError(int ex_position, String ex_message, int arg0, int arg1, int arg2) { super(ex_position, ex_message, arg0, arg1, arg2); }
	public EElSSHPublicKeyError(int ex_position, String ex_message, int arg0, int arg1, int arg2, int arg3) { super(ex_position, ex_message, arg0, arg1, arg2, arg3); }
	public EElSSHPublicKeyError(int ex_position, String ex_message, int arg0, String arg1) { super(ex_position, ex_message, arg0, arg1); }
	/**
	 * Cause is typed Exception here, while the message-only overload further down accepts any
	 * Throwable.
	 */
	public EElSSHPublicKeyError(int ex_position, String ex_message, Exception Cause) { super(ex_position, ex_message, Cause); }
	public EElSSHPublicKeyError(int ex_position, String ex_message, String arg0) { super(ex_position, ex_message, arg0); }
	public EElSSHPublicKeyError(int ex_position, String ex_message, String arg0, int arg1) { super(ex_position, ex_message, arg0, arg1); }
	public EElSSHPublicKeyError(int ex_position, String ex_message, String arg0, int arg1, int arg2) { super(ex_position, ex_message, arg0, arg1, arg2); }
	public EElSSHPublicKeyError(int ex_position, String ex_message, String arg0, String arg1) { super(ex_position, ex_message, arg0, arg1); }
	public EElSSHPublicKeyError(int ex_position, String ex_message, boolean arg0) { super(ex_position, ex_message, arg0); }
	public EElSSHPublicKeyError(String message) { super(message); }
	public EElSSHPublicKeyError(String message, Throwable cause) { super(message, cause); }
	/**
	 * Passes the whole format_vars array as one argument instead of spreading it over fixed
	 * parameters.
	 */
	public EElSSHPublicKeyError(String message, Object[] format_vars) { super(message, format_vars); }
	public EElSSHPublicKeyError(Throwable cause) { super(cause); }
	public static void fpc_init_typed_consts_helper() { }
}
