/*
 * Declares an exception type that forwards each constructor's arguments unchanged to the
 * EObnoRixError overload with the same parameter order. It adds no fields and no validation. A
 * static initializer invokes an empty helper once, when the class is initialized.
 */
package obnorix.Base;

/**
 * Error type for encryption failures, derived directly from EObnoRixError. It carries only
 * what the base class stores.
 */
public class EElEncryptionError extends EObnoRixError {
    static {
        // Class-initialization hook. It calls the empty helper below, so it leaves no state
        // behind.
        fpc_init_typed_consts_helper();
    }

    public EElEncryptionError() {
        super();
    }

    /**
     * The first int is the code and the second the subcode here. In the (int, String, int)
     * constructors the subcode comes after the message instead, and each form reaches a different
     * base overload.
     */
    public EElEncryptionError(int code, int subcode, String msg) {
        super(code, subcode, msg);
    }

    public EElEncryptionError(int code, int subcode, String msg, int userTag) {
        super(code, subcode, msg, userTag);
    }

    public EElEncryptionError(int code, int subcode, String msg, int userTag, int limit) {
        super(code, subcode, msg, userTag, limit);
    }

    public EElEncryptionError(int code, int subcode, String msg, int userTag, String textParam) {
        super(code, subcode, msg, userTag, textParam);
    }

    public EElEncryptionError(int code, int subcode, String msg, String textParam) {
        super(code, subcode, msg, textParam);
    }

    public EElEncryptionError(int code, int subcode, String msg, String stackTrace, String trailer) {
        super(code, subcode, msg, stackTrace, trailer);
    }

    public EElEncryptionError(int code, String msg) {
        super(code, msg);
    }

    public EElEncryptionError(int code, String msg, int subcode) {
        super(code, msg, subcode);
    }

    public EElEncryptionError(int code, String msg, int subcode, int userTag) {
        super(code, msg, subcode, userTag);
    }

    public EElEncryptionError(int code, String msg, int subcode, int userTag, int limit) {
        super(code, msg, subcode, userTag, limit);
    }

    public EElEncryptionError(int code, String msg, int subcode, int userTag, int limit, int actual) {
        super(code, msg, subcode, userTag, limit, actual);
    }

    public EElEncryptionError(int code, String msg, int subcode, String textParam) {
        super(code, msg, subcode, textParam);
    }

    /**
     * This overload accepts only an Exception. To attach an Error or another Throwable, use the
     * (String, Throwable) or (Throwable) constructors.
     */
    public EElEncryptionError(int code, String msg, Exception baseException) {
        super(code, msg, baseException);
    }

    public EElEncryptionError(int code, String msg, String textParam) {
        super(code, msg, textParam);
    }

    public EElEncryptionError(int code, String msg, String textParam, int subcode) {
        super(code, msg, textParam, subcode);
    }

    public EElEncryptionError(int code, String msg, String textParam, int subcode, int userTag) {
        super(code, msg, textParam, subcode, userTag);
    }

    public EElEncryptionError(int code, String msg, String textParam, String trailer) {
        super(code, msg, textParam, trailer);
    }

    /**
     * The boolean third argument selects a separate EObnoRixError overload. What flag changes is
     * decided entirely in the base class.
     */
    public EElEncryptionError(int code, String msg, boolean flag) {
        super(code, msg, flag);
    }

    public EElEncryptionError(String message) {
        super(message);
    }

    public EElEncryptionError(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With a literal null as the second argument, this constructor and the (String, Throwable) one
     * above both apply. The call fails to compile unless the null is cast.
     */
    public EElEncryptionError(String message, Object[] args) {
        super(message, args);
    }

    public EElEncryptionError(Throwable cause) {
        super(cause);
    }

    /**
     * Empty static helper. Calling it, from the static block or elsewhere, has no effect.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
