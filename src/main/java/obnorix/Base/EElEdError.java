/*
 * Declares an exception type whose constructors only relay their arguments to EObnoRixError.
 * Whatever that base class does with the code, subcode, message, texts and cause applies here
 * unchanged. A static initializer calls an empty helper once, when the class is initialized.
 */
package obnorix.Base;

/**
 * Error type for Ed failures, derived directly from EObnoRixError. It is not a subclass of
 * the EC error types, so handlers for those do not catch it.
 */
public class EElEdError extends EObnoRixError {
    static {
        // Runs once, on class initialization. The called helper has an empty body, so nothing is
        // set up here.
        fpc_init_typed_consts_helper();
    }

    /**
     * The constructors add no checks or state. Each one passes its arguments unchanged to the
     * EObnoRixError overload with the same parameter order.
     */
    public EElEdError() {
        super();
    }

    public EElEdError(int code, int subcode, String msg) {
        super(code, subcode, msg);
    }

    public EElEdError(int code, int subcode, String msg, int userTag) {
        super(code, subcode, msg, userTag);
    }

    public EElEdError(int code, int subcode, String msg, int userTag, int limit) {
        super(code, subcode, msg, userTag, limit);
    }

    public EElEdError(int code, int subcode, String msg, int userTag, String textParam) {
        super(code, subcode, msg, userTag, textParam);
    }

    public EElEdError(int code, int subcode, String msg, String textParam) {
        super(code, subcode, msg, textParam);
    }

    public EElEdError(int code, int subcode, String msg, String stackTrace, String trailer) {
        super(code, subcode, msg, stackTrace, trailer);
    }

    /**
     * The (code, msg) family below puts msg second, unlike the (code, subcode, msg) family above.
     * A call such as (5, "m", 2) therefore reaches the (int, String, int) overload of
     * EObnoRixError, not the (int, int, String) one.
     */
    public EElEdError(int code, String msg) {
        super(code, msg);
    }

    public EElEdError(int code, String msg, int subcode) {
        super(code, msg, subcode);
    }

    public EElEdError(int code, String msg, int subcode, int userTag) {
        super(code, msg, subcode, userTag);
    }

    public EElEdError(int code, String msg, int subcode, int userTag, int limit) {
        super(code, msg, subcode, userTag, limit);
    }

    public EElEdError(int code, String msg, int subcode, int userTag, int limit, int actual) {
        super(code, msg, subcode, userTag, limit, actual);
    }

    public EElEdError(int code, String msg, int subcode, String textParam) {
        super(code, msg, subcode, textParam);
    }

    /**
     * A literal null as the third argument matches both Exception here and String in the next
     * constructor. The compiler rejects that as ambiguous, so cast the null to the intended type.
     */
    public EElEdError(int code, String msg, Exception baseException) {
        super(code, msg, baseException);
    }

    public EElEdError(int code, String msg, String textParam) {
        super(code, msg, textParam);
    }

    public EElEdError(int code, String msg, String textParam, int subcode) {
        super(code, msg, textParam, subcode);
    }

    public EElEdError(int code, String msg, String textParam, int subcode, int userTag) {
        super(code, msg, textParam, subcode, userTag);
    }

    public EElEdError(int code, String msg, String textParam, String trailer) {
        super(code, msg, textParam, trailer);
    }

    public EElEdError(int code, String msg, boolean flag) {
        super(code, msg, flag);
    }

    public EElEdError(String message) {
        super(message);
    }

    /**
     * Passing null as the cause has the same problem between Throwable here and Object[] in the
     * next constructor. A cast is needed to pick one.
     */
    public EElEdError(String message, Throwable cause) {
        super(message, cause);
    }

    public EElEdError(String message, Object[] args) {
        super(message, args);
    }

    public EElEdError(Throwable cause) {
        super(cause);
    }

    /**
     * This method is public and static, so it can be called again at any time. With an empty body,
     * repeated calls have no effect.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
