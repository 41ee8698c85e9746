/*
 * Defines a second exception type in the EObnoRixError hierarchy that holds no state of its own
 * and accepts the same constructor signatures as EElSSHPublicKeyError. Code that catches
 * EObnoRixError catches this type too, so a handler that must treat it differently needs its own
 * catch clause placed before the one for the base type.
 */
package obnorix.SSHCommon;

import obnorix.Base.EObnoRixError;

/**
 * As a subclass of EObnoRixError, it can be thrown wherever that type is declared and is caught by
 * any handler for it.
 */
public class EElSSHSilentException extends EObnoRixError {

	static {
		// Static initialization only calls an empty helper, so loading the class has no side
		// effect.
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Every constructor only forwards its arguments to EObnoRixError; to keep both
	 * SSHCommon error types usable the same way, add any new overload to both classes.
	 */
	public EElSSHSilentException() {}
	/**
	 * ex_position, element and the message reach the base constructor in the same order they
	 * arrive here.
	 */
	public EElSSHSilentException(int ex_position, int element, String ex_message) { super(ex_position, element, ex_message); }
	public EElSSHSilentException(int ex_position, int element, String ex_message, int arg0) { super(ex_position, element, ex_message, arg0); }
	public EElSSHSilentException(int ex_position, int element, String ex_message, int arg0, int arg1) { super(ex_position, element, ex_message, arg0, arg1); }
	public EElSSHSilentException(int ex_position, int element, String ex_message, int arg0, String arg1) { super(ex_position, element, ex_message, arg0, arg1); }
	public EElSSHSilentException(int ex_position, int element, String ex_message, String arg0) { super(ex_position, element, ex_message, arg0); }
	public EElSSHSilentException(int ex_position, int element, String ex_message, String arg0, String arg1) { super(ex_position, element, ex_message, arg0, arg1); }
	/**
	 * The overloads without the element integer start here; the base receives the position and the
	 * message, followed by the int, String or boolean arguments unchanged.
	 */
	public EElSSHSilentException(int ex_position, String ex_message) { super(ex_position, ex_message); }
	public EElSSHSilentException(int ex_position, String ex_message, int arg0) { super(ex_position, ex_message, arg0); }
	public EElSSHSilentException(int ex_position, String ex_message, int arg0, int arg1) { super(ex_position, ex_message, arg0, arg1); }
	public EElSSHSilentException(int ex_position, String ex_message, int arg0, int arg1, int arg2) { super(ex_position, ex_message, arg0, arg1, arg2); }
	public EElSSHSilentException(int ex_position, String ex_message, int arg0, int arg1, int arg2, int arg3) { super(ex_position, ex_message, arg0, arg1, arg2, arg3); }
	public EElSSHSilentException(int ex_position, String ex_message, int arg0, String arg1) { super(ex_position, ex_message, arg0, arg1); }
	/**
	 * The cause is forwarded with the position and the message; a caller holding only a Throwable
	 * needs the (String, Throwable) overload instead.
	 */
	public EElSSHSilentException(int ex_position, String ex_message, Exception Cause) { super(ex_position, ex_message, Cause); }
	public EElSSHSilentException(int ex_position, String ex_message, String arg0) { super(ex_position, ex_message, arg0); }
	public EElSSHSilentException(int ex_position, String ex_message, String arg0, int arg1) { super(ex_position, ex_message, arg0, arg1); }
	public EElSSHSilentException(int ex_position, String ex_message, String arg0, int arg1, int arg2) { super(ex_position, ex_message, arg0, arg1, arg2); }
	public EElSSHSilentException(int ex_position, String ex_message, String arg0, String arg1) { super(ex_position, ex_message, arg0, arg1); }
	public EElSSHSilentException(int ex_position, String ex_message, boolean arg0) { super(ex_position, ex_message, arg0); }
	public EElSSHSilentException(String message) { super(message); }
	public EElSSHSilentException(String message, Throwable cause) { super(message, cause); }
	public EElSSHSilentException(String message, Object[] format_vars) { super(message, format_vars); }
	public EElSSHSilentException(Throwable cause) { super(cause); }
	public static void fpc_init_typed_consts_helper() { }
}
