/*
 * Adds a subtype under EElHashFunctionError whose only member besides its constructors is an empty
 * static helper. The separate type lets a catch clause single it out. Java rejects a catch of a
 * subclass placed after a catch of its superclass in the same try, so the clause for this type
 * must come before any clause for EElHashFunctionError.
 */
package obnorix.Base;

public class EElHashFunctionUnsupportedError extends EElHashFunctionError {
    static {
        // Java initializes EElHashFunctionError before this class, so that class's static block
        // runs first. This block then calls this class's own empty helper.
        fpc_init_typed_consts_helper();
    }

    /**
     * The constructors add no state. Each forwards to EElHashFunctionError, which passes the
     * arguments on to EObnoRixError.
     */
    public EElHashFunctionUnsupportedError() {
        super();
    }

    /**
     * Argument order decides the overload here, as in the parent. (code, subcode, msg) and (code,
     * msg, subcode) reach different EObnoRixError constructors.
     */
    public EElHashFunctionUnsupportedError(int code, int subcode, String msg) {
        super(code, subcode, msg);
    }

    public EElHashFunctionUnsupportedError(int code, int subcode, String msg, int userTag) {
        super(code, subcode, msg, userTag);
    }

    public EElHashFunctionUnsupportedError(int code, int subcode, String msg, int userTag, int limit) {
        super(code, subcode, msg, userTag, limit);
    }

    public EElHashFunctionUnsupportedError(int code, int subcode, String msg, int userTag, String textParam) {
        super(code, subcode, msg, userTag, textParam);
    }

    public EElHashFunctionUnsupportedError(int code, int subcode, String msg, String textParam) {
        super(code, subcode, msg, textParam);
    }

    public EElHashFunctionUnsupportedError(int code, int subcode, String msg, String stackTrace, String trailer) {
        super(code, subcode, msg, stackTrace, trailer);
    }

    public EElHashFunctionUnsupportedError(int code, String msg) {
        super(code, msg);
    }

    public EElHashFunctionUnsupportedError(int code, String msg, int subcode) {
        super(code, msg, subcode);
    }

    public EElHashFunctionUnsupportedError(int code, String msg, int subcode, int userTag) {
        super(code, msg, subcode, userTag);
    }

    public EElHashFunctionUnsupportedError(int code, String msg, int subcode, int userTag, int limit) {
        super(code, msg, subcode, userTag, limit);
    }

    public EElHashFunctionUnsupportedError(int code, String msg, int subcode, int userTag, int limit, int actual) {
        super(code, msg, subcode, userTag, limit, actual);
    }

    public EElHashFunctionUnsupportedError(int code, String msg, int subcode, String textParam) {
        super(code, msg, subcode, textParam);
    }

    /**
     * Only an Exception fits here. To attach any other Throwable as the cause, use the (String,
     * Throwable) or (Throwable) constructors.
     */
    public EElHashFunctionUnsupportedError(int code, String msg, Exception baseException) {
        super(code, msg, baseException);
    }

    public EElHashFunctionUnsupportedError(int code, String msg, String textParam) {
        super(code, msg, textParam);
    }

    public EElHashFunctionUnsupportedError(int code, String msg, String textParam, int subcode) {
        super(code, msg, textParam, subcode);
    }

    public EElHashFunctionUnsupportedError(int code, String msg, String textParam, int subcode, int userTag) {
        super(code, msg, textParam, subcode, userTag);
    }

    public EElHashFunctionUnsupportedError(int code, String msg, String textParam, String trailer) {
        super(code, msg, textParam, trailer);
    }

    public EElHashFunctionUnsupportedError(int code, String msg, boolean flag) {
        super(code, msg, flag);
    }

    public EElHashFunctionUnsupportedError(String message) {
        super(message);
    }

    /**
     * Passing a literal null as the cause does not compile, because the Object[] constructor below
     * fits as well. Cast the null to pick one.
     */
    public EElHashFunctionUnsupportedError(String message, Throwable cause) {
        super(message, cause);
    }

    public EElHashFunctionUnsupportedError(String message, Object[] args) {
        super(message, args);
    }

    public EElHashFunctionUnsupportedError(Throwable cause) {
        super(cause);
    }

    /**
     * This hides the parent's static helper of the same name, so a call through this class runs
     * this empty body. A call through EElHashFunctionError runs that class's body instead.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
