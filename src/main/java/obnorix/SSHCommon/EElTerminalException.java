package obnorix.SSHCommon;

/**
 * Extends Exception directly, not EObnoRixError, so it is checked and is not caught by
 * handlers written for the library's error hierarchy.
 */
public class EElTerminalException extends Exception {

	static {
		fpc_init_typed_consts_helper();
	}
	
	public EElTerminalException() {}
	public EElTerminalException(String message) { super(message); }
	public EElTerminalException(String message, Throwable cause) { super(message, cause); }
	public EElTerminalException(Throwable cause) { super(cause); }
	public static void fpc_init_typed_consts_helper() { }
}
