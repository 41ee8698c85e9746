/*
 * Provides the exception type for the protected-object download stream; it extends EObnoRixError
 * directly rather than one of the data storage error classes. Its constructors let code raise it
 * with a code, an optional sub-code, extra int or String arguments, a cause or a boolean flag.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Error raised by the protected-object download stream. It adds no state, and every constructor
 * forwards its arguments unchanged to EObnoRixError.
 */
public class EElProtectedObjectDownloadStreamError extends EObnoRixError {
    /**
     * Sets nothing itself; any defaults come from EObnoRixError.
     */
    public EElProtectedObjectDownloadStreamError() {}

    /**
     * The sub-code overloads take at most two extra arguments, in the orders (int), (int, int),
     * (String), (int, String) and (String, String).
     */
    public EElProtectedObjectDownloadStreamError(int code, int subCode, String message) {
        super(code, subCode, message);
    }

    public EElProtectedObjectDownloadStreamError(int code, int subCode, String message, int arg) {
        super(code, subCode, message, arg);
    }

    public EElProtectedObjectDownloadStreamError(int code, int subCode, String message, int arg, int arg2) {
        super(code, subCode, message, arg, arg2);
    }

    public EElProtectedObjectDownloadStreamError(int code, int subCode, String message, String arg) {
        super(code, subCode, message, arg);
    }

    public EElProtectedObjectDownloadStreamError(int code, int subCode, String message, int arg, String arg2) {
        super(code, subCode, message, arg, arg2);
    }

    public EElProtectedObjectDownloadStreamError(int code, int subCode, String message, String arg, String arg2) {
        super(code, subCode, message, arg, arg2);
    }

    public EElProtectedObjectDownloadStreamError(int code, String message) {
        super(code, message);
    }

    public EElProtectedObjectDownloadStreamError(int code, String message, int arg) {
        super(code, message, arg);
    }

    public EElProtectedObjectDownloadStreamError(int code, String message, int arg, int arg2) {
        super(code, message, arg, arg2);
    }

    public EElProtectedObjectDownloadStreamError(int code, String message, String arg) {
        super(code, message, arg);
    }

    public EElProtectedObjectDownloadStreamError(int code, String message, int arg, int arg2, int arg3) {
        super(code, message, arg, arg2, arg3);
    }

    public EElProtectedObjectDownloadStreamError(int code, String message, int arg, int arg2, int arg3, int arg4) {
        super(code, message, arg, arg2, arg3, arg4);
    }

    /**
     * (int, String) here and (String, int) below are separate overloads, so the order of the
     * arguments decides which one Java calls.
     */
    public EElProtectedObjectDownloadStreamError(int code, String message, int arg, String arg2) {
        super(code, message, arg, arg2);
    }

    /**
     * Carries the cause together with a code; the overloads without a code near the end accept any
     * Throwable.
     */
    public EElProtectedObjectDownloadStreamError(int code, String message, Exception inner) {
        super(code, message, inner);
    }

    public EElProtectedObjectDownloadStreamError(int code, String message, String arg, int arg2) {
        super(code, message, arg, arg2);
    }

    public EElProtectedObjectDownloadStreamError(int code, String message, String arg, int arg2, int arg3) {
        super(code, message, arg, arg2, arg3);
    }

    public EElProtectedObjectDownloadStreamError(int code, String message, String arg, String arg2) {
        super(code, message, arg, arg2);
    }

    /**
     * The boolean reaches EObnoRixError unchanged; this class gives it no meaning of its own.
     */
    public EElProtectedObjectDownloadStreamError(int code, String message, boolean internal) {
        super(code, message, internal);
    }

    public EElProtectedObjectDownloadStreamError(String message) {
        super(message);
    }

    public EElProtectedObjectDownloadStreamError(String message, Throwable inner) {
        super(message, inner);
    }

    /**
     * Message and args go to the parent separately; nothing is formatted here.
     */
    public EElProtectedObjectDownloadStreamError(String message, Object[] args) {
        super(message, args);
    }

    /**
     * Only the cause is given; code and message come from EObnoRixError.
     */
    public EElProtectedObjectDownloadStreamError(Throwable inner) {
        super(inner);
    }
}
