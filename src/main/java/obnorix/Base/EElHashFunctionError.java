/*
 * Declares an error type that EElHashFunctionUnsupportedError extends, so a catch of this type
 * also catches that subclass. It adds no fields or checks of its own. Its only other member is an
 * empty static helper, run once when the class is initialized.
 */
package obnorix.Base;

/**
 * Base error type for hash function failures, derived directly from EObnoRixError.
 */
public class EElHashFunctionError extends EObnoRixError {
    static {
        // Class-initialization step. It calls the empty helper below and has no effect.
        fpc_init_typed_consts_helper();
    }

    /**
     * Every constructor forwards its arguments unchanged to the EObnoRixError overload with
     * the same parameter order.
     */
    public EElHashFunctionError() {
        super();
    }

    /**
     * In this family the subcode is the second argument. In the (int, String, int) family it
     * follows the message, and the two families map to different EObnoRixError overloads.
     */
    public EElHashFunctionError(int code, int subcode, String msg) {
        super(code, subcode, msg);
    }

    public EElHashFunctionError(int code, int subcode, String msg, int userTag) {
        super(code, subcode, msg, userTag);
    }

    public EElHashFunctionError(int code, int subcode, String msg, int userTag, int limit) {
        super(code, subcode, msg, userTag, limit);
    }

    public EElHashFunctionError(int code, int subcode, String msg, int userTag, String textParam) {
        super(code, subcode, msg, userTag, textParam);
    }

    public EElHashFunctionError(int code, int subcode, String msg, String textParam) {
        super(code, subcode, msg, textParam);
    }

    public EElHashFunctionError(int code, int subcode, String msg, String stackTrace, String trailer) {
        super(code, subcode, msg, stackTrace, trailer);
    }

    public EElHashFunctionError(int code, String msg) {
        super(code, msg);
    }

    public EElHashFunctionError(int code, String msg, int subcode) {
        super(code, msg, subcode);
    }

    public EElHashFunctionError(int code, String msg, int subcode, int userTag) {
        super(code, msg, subcode, userTag);
    }

    public EElHashFunctionError(int code, String msg, int subcode, int userTag, int limit) {
        super(code, msg, subcode, userTag, limit);
    }

    public EElHashFunctionError(int code, String msg, int subcode, int userTag, int limit, int actual) {
        super(code, msg, subcode, userTag, limit, actual);
    }

    public EElHashFunctionError(int code, String msg, int subcode, String textParam) {
        super(code, msg, subcode, textParam);
    }

    /**
     * This overload accepts only an Exception. Any other Throwable must be passed through the
     * (String, Throwable) or (Throwable) constructors.
     */
    public EElHashFunctionError(int code, String msg, Exception baseException) {
        super(code, msg, baseException);
    }

    public EElHashFunctionError(int code, String msg, String textParam) {
        super(code, msg, textParam);
    }

    public EElHashFunctionError(int code, String msg, String textParam, int subcode) {
        super(code, msg, textParam, subcode);
    }

    public EElHashFunctionError(int code, String msg, String textParam, int subcode, int userTag) {
        super(code, msg, textParam, subcode, userTag);
    }

    public EElHashFunctionError(int code, String msg, String textParam, String trailer) {
        super(code, msg, textParam, trailer);
    }

    /**
     * A boolean third argument picks yet another base overload. Its meaning is defined in
     * EObnoRixError.
     */
    public EElHashFunctionError(int code, String msg, boolean flag) {
        super(code, msg, flag);
    }

    public EElHashFunctionError(String message) {
        super(message);
    }

    public EElHashFunctionError(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A literal null as the second argument matches both this Object[] constructor and the
     * Throwable one above, and the compiler rejects it as ambiguous. Cast the null to the type you
     * mean.
     */
    public EElHashFunctionError(String message, Object[] args) {
        super(message, args);
    }

    public EElHashFunctionError(Throwable cause) {
        super(cause);
    }

    /**
     * This static method is hidden, not overridden, by the same-named method in
     * EElHashFunctionUnsupportedError. Each class's static block calls its own copy.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
