/*
 * Exception type for HTTPS content failures, a separate subclass of EElHTTPSError with no fields
 * or methods of its own, so it can be caught alone or through EElHTTPSError. Its constructors
 * forward their arguments unchanged to the EElHTTPSError constructor of matching shape. The static
 * block calls a helper whose body is empty.
 */
package obnorix.HTTPCommon;

public class EElHTTPSContentError extends EElHTTPSError {
    /**
     * There is no explicit super call, so Java inserts super() and the no-argument EElHTTPSError
     * constructor runs.
     */
    public EElHTTPSContentError() {
    }

    /**
     * The array parameter is not varargs, so callers build the Object[] themselves and always pass
     * exactly two arguments to reach this form.
     */
    public EElHTTPSContentError(String msg, Object[] args) {
        super(msg, args);
    }

    public EElHTTPSContentError(int errorCode, int subCode, String message) {
        super(errorCode, subCode, message);
    }

    public EElHTTPSContentError(int errorCode, int subCode, String message, int message0) {
        super(errorCode, subCode, message, message0);
    }

    public EElHTTPSContentError(int errorCode, int subCode, String message, int message0, int message1) {
        super(errorCode, subCode, message, message0, message1);
    }

    public EElHTTPSContentError(int errorCode, int subCode, String message, String message0) {
        super(errorCode, subCode, message, message0);
    }

    public EElHTTPSContentError(int errorCode, String message) {
        super(errorCode, message);
    }

    public EElHTTPSContentError(int errorCode, String messageAbbr, String message) {
        super(errorCode, messageAbbr, message);
    }

    public EElHTTPSContentError(int errorCode, String messageAbbr, int message) {
        super(errorCode, messageAbbr, message);
    }

    public EElHTTPSContentError(int errorCode, String messageAbbr, int message0, int message1) {
        super(errorCode, messageAbbr, message0, message1);
    }

    public EElHTTPSContentError(int errorCode, String messageAbbr, int message0, int message1, int message2) {
        super(errorCode, messageAbbr, message0, message1, message2);
    }

    public EElHTTPSContentError(int errorCode, String messageAbbr, int message0, int message1, int message2, int message3) {
        super(errorCode, messageAbbr, message0, message1, message2, message3);
    }

    /**
     * Parameter order decides the overload: (1, "ab", 2, "c") reaches this form, whereas (1, "ab",
     * "c", 2) reaches the (int, String, String, int) one.
     */
    public EElHTTPSContentError(int errorCode, String messageAbbr, int message0, String message1) {
        super(errorCode, messageAbbr, message0, message1);
    }

    public EElHTTPSContentError(int errorCode, String message, Exception e) {
        super(errorCode, message, e);
    }

    public EElHTTPSContentError(int errorCode, String messageAbbr, String message0, int message1) {
        super(errorCode, messageAbbr, message0, message1);
    }

    public EElHTTPSContentError(int errorCode, String messageAbbr, String message0, int message1, int message2) {
        super(errorCode, messageAbbr, message0, message1, message2);
    }

    public EElHTTPSContentError(int errorCode, int subCode, String message0, int message1, String message2) {
        super(errorCode, subCode, message0, message1, message2);
    }

    public EElHTTPSContentError(int errorCode, String messageAbbr, boolean b) {
        super(errorCode, messageAbbr, b);
    }

    public EElHTTPSContentError(int errorCode, String messageAbbr, String message0, String message1) {
        super(errorCode, messageAbbr, message0, message1);
    }

    public EElHTTPSContentError(int errorCode, int subCode, String message0, String message1, String message2) {
        super(errorCode, subCode, message0, message1, message2);
    }

    public EElHTTPSContentError(String message) {
        super(message);
    }

    public EElHTTPSContentError(Throwable throwable) {
        super(throwable);
    }

    /**
     * Accepts any Throwable as its cause, whereas the (int, String, Exception) form accepts only
     * Exception subclasses, so a cause that is an Error must go through this form or the
     * cause-only one.
     */
    public EElHTTPSContentError(String s, Throwable throwable) {
        super(s, throwable);
    }

    static {
        // Runs once at class initialization, and the helper it calls does nothing.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
