/*
 * Exception type for SSH forwarding errors. Each constructor hands its arguments unchanged to the
 * EObnoRixError constructor with the same parameter list, so the code, the message text, the extra
 * int and String arguments and any cause are all handled by EObnoRixError. No argument is checked
 * or altered here, so passing null strings or causes behaves as EObnoRixError makes it behave. The
 * static block only calls an empty helper when the class loads.
 */
package obnorix.SSHClient;

import obnorix.Base.EObnoRixError;

/**
 * Error for SSH port forwarding; it derives from EObnoRixError rather than the SSH client
 * error chain, so catch blocks for EElSSHBaseClientError do not catch it.
 */
public class EElSSHForwardingError extends EObnoRixError {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Relies on the implicit EObnoRixError no-argument constructor, so no code or message is
     * supplied.
     */
    public EElSSHForwardingError() {
    }
    /**
     * Starting point of the coded overloads; the following ones append one to four int or String
     * arguments in the order shown, and callers must match that order exactly.
     */
    public EElSSHForwardingError(int code, String messageString) {
        super(code, messageString);
    }
    public EElSSHForwardingError(int code, String messageString, int errorArg0) {
        super(code, messageString, errorArg0);
    }
    public EElSSHForwardingError(int code, String messageString, int errorArg0, int errorArg1) {
        super(code, messageString, errorArg0, errorArg1);
    }
    public EElSSHForwardingError(int code, String messageString, int errorArg0, int errorArg1, int errorArg2) {
        super(code, messageString, errorArg0, errorArg1, errorArg2);
    }
    public EElSSHForwardingError(int code, String messageString, int errorArg0, int errorArg1, int errorArg2, int errorArg3) {
        super(code, messageString, errorArg0, errorArg1, errorArg2, errorArg3);
    }
    public EElSSHForwardingError(int code, String messageString, int errorArg0, String errorArg1) {
        super(code, messageString, errorArg0, errorArg1);
    }
    public EElSSHForwardingError(int code, String messageString, String errorArg0) {
        super(code, messageString, errorArg0);
    }
    public EElSSHForwardingError(int code, String messageString, String errorArg0, int errorArg1) {
        super(code, messageString, errorArg0, errorArg1);
    }
    public EElSSHForwardingError(int code, String messageString, String errorArg0, int errorArg1, int errorArg2) {
        super(code, messageString, errorArg0, errorArg1, errorArg2);
    }
    public EElSSHForwardingError(int code, String messageString, String errorArg0, String errorArg1) {
        super(code, messageString, errorArg0, errorArg1);
    }
    /**
     * Overloads without a message string begin with two integers; what the second integer selects
     * is decided by EObnoRixError.
     */
    public EElSSHForwardingError(int code, int errorArg0, String errorArg1) {
        super(code, errorArg0, errorArg1);
    }
    public EElSSHForwardingError(int code, int errorArg0, String errorArg1, int errorArg2) {
        super(code, errorArg0, errorArg1, errorArg2);
    }
    public EElSSHForwardingError(int code, int errorArg0, String errorArg1, int errorArg2, int errorArg3) {
        super(code, errorArg0, errorArg1, errorArg2, errorArg3);
    }
    public EElSSHForwardingError(int code, int errorArg0, String errorArg1, int errorArg2, String errorArg3) {
        super(code, errorArg0, errorArg1, errorArg2, errorArg3);
    }
    public EElSSHForwardingError(int code, int errorArg0, String errorArg1, String errorArg2) {
        super(code, errorArg0, errorArg1, errorArg2);
    }
    public EElSSHForwardingError(int code, int errorArg0, String errorArg1, String errorArg2, String errorArg3) {
        super(code, errorArg0, errorArg1, errorArg2, errorArg3);
    }
    public EElSSHForwardingError(String messageString) {
        super(messageString);
    }
    /**
     * The format string and its parameter array are forwarded as given, with no formatting done
     * here.
     */
    public EElSSHForwardingError(String fmt, Object[] params) {
        super(fmt, params);
    }
    /**
     * The boolean is forwarded untouched; its effect lies entirely in EObnoRixError.
     */
    public EElSSHForwardingError(int code, String messageString, boolean flag) {
        super(code, messageString, flag);
    }
    /**
     * The three overloads taking a cause leave its storage to EObnoRixError.
     */
    public EElSSHForwardingError(Throwable cause) {
        super(cause);
    }
    public EElSSHForwardingError(String message, Throwable cause) {
        super(message, cause);
    }
    public EElSSHForwardingError(int code, String messageString, Exception cause) {
        super(code, messageString, cause);
    }

    /**
     * Has no body, so the static initializer does nothing observable.
     */
    public static void fpc_init_typed_consts_helper() {
    }

}
