/*
 * Exception type for the SSH client, placed under EElSocketClientError so that a handler for that
 * socket error type also catches it. Every constructor passes its arguments unchanged to the
 * superclass constructor with the same parameter list. How the code, the message and the extra
 * integer or string arguments are stored or formatted is therefore decided there. The static block
 * runs the empty helper once when the class loads, and EElSimpleSSHClientError inherits all of
 * this.
 */
package obnorix.SSHClient;

import obnorix.SSLClient.EElSocketClientError;

public class EElSSHBaseClientError extends EElSocketClientError {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Calls the superclass no-argument constructor implicitly, so code and message keep whatever
     * defaults it sets.
     */
    public EElSSHBaseClientError() {
    }
    /**
     * Code plus message is the basic overload; the ones after it add up to four extra arguments in
     * fixed int and String orders, and Java picks among them by the caller's argument types.
     */
    public EElSSHBaseClientError(int code, String messageString) {
        super(code, messageString);
    }
    public EElSSHBaseClientError(int code, String messageString, int errorArg0) {
        super(code, messageString, errorArg0);
    }
    public EElSSHBaseClientError(int code, String messageString, int errorArg0, int errorArg1) {
        super(code, messageString, errorArg0, errorArg1);
    }
    public EElSSHBaseClientError(int code, String messageString, int errorArg0, int errorArg1, int errorArg2) {
        super(code, messageString, errorArg0, errorArg1, errorArg2);
    }
    public EElSSHBaseClientError(int code, String messageString, int errorArg0, int errorArg1, int errorArg2, int errorArg3) {
        super(code, messageString, errorArg0, errorArg1, errorArg2, errorArg3);
    }
    public EElSSHBaseClientError(int code, String messageString, int errorArg0, String errorArg1) {
        super(code, messageString, errorArg0, errorArg1);
    }
    public EElSSHBaseClientError(int code, String messageString, String errorArg0) {
        super(code, messageString, errorArg0);
    }
    public EElSSHBaseClientError(int code, String messageString, String errorArg0, int errorArg1) {
        super(code, messageString, errorArg0, errorArg1);
    }
    public EElSSHBaseClientError(int code, String messageString, String errorArg0, int errorArg1, int errorArg2) {
        super(code, messageString, errorArg0, errorArg1, errorArg2);
    }
    public EElSSHBaseClientError(int code, String messageString, String errorArg0, String errorArg1) {
        super(code, messageString, errorArg0, errorArg1);
    }
    /**
     * These overloads take no message string; the integer after the code is passed on as given,
     * and its meaning is left to the superclass.
     */
    public EElSSHBaseClientError(int code, int errorArg0, String errorArg1) {
        super(code, errorArg0, errorArg1);
    }
    public EElSSHBaseClientError(int code, int errorArg0, String errorArg1, int errorArg2) {
        super(code, errorArg0, errorArg1, errorArg2);
    }
    public EElSSHBaseClientError(int code, int errorArg0, String errorArg1, int errorArg2, int errorArg3) {
        super(code, errorArg0, errorArg1, errorArg2, errorArg3);
    }
    public EElSSHBaseClientError(int code, int errorArg0, String errorArg1, int errorArg2, String errorArg3) {
        super(code, errorArg0, errorArg1, errorArg2, errorArg3);
    }
    public EElSSHBaseClientError(int code, int errorArg0, String errorArg1, String errorArg2) {
        super(code, errorArg0, errorArg1, errorArg2);
    }
    public EElSSHBaseClientError(int code, int errorArg0, String errorArg1, String errorArg2, String errorArg3) {
        super(code, errorArg0, errorArg1, errorArg2, errorArg3);
    }
    public EElSSHBaseClientError(String messageString) {
        super(messageString);
    }
    /**
     * fmt and params go through untouched; any formatting of fmt with params happens in the
     * superclass.
     */
    public EElSSHBaseClientError(String fmt, Object[] params) {
        super(fmt, params);
    }
    public EElSSHBaseClientError(int code, String messageString, boolean flag) {
        super(code, messageString, flag);
    }
    /**
     * This and the next two overloads pass the throwable to the superclass, which decides how the
     * cause is kept.
     */
    public EElSSHBaseClientError(Throwable cause) {
        super(cause);
    }
    public EElSSHBaseClientError(String message, Throwable cause) {
        super(message, cause);
    }
    public EElSSHBaseClientError(int code, String messageString, Exception cause) {
        super(code, messageString, cause);
    }

    /**
     * Empty, so running it from the static block has no effect beyond loading the class.
     */
    public static void fpc_init_typed_consts_helper() {
    }

}
