/*
 * Grouping type for HTTPS failures: a handler written for it receives EElHTTPSCompressionError and
 * EElHTTPSContentError but not EElWebSocketException, which sits beside it under EObnoRixError.
 * Every constructor only passes its arguments upward, so this class itself stores no state. Class
 * initialization only calls a helper with an empty body.
 */
package obnorix.HTTPCommon;

import obnorix.Base.EObnoRixError;

/**
 * Common base for the HTTPS errors in this package. The compression and content errors extend it.
 * It adds nothing to EObnoRixError except its type.
 */
public class EElHTTPSError extends EObnoRixError {
    /**
     * The body is empty, so Java's implicit super() selects the no-argument EObnoRixError
     * constructor, and the subclasses' no-argument constructors reach this one the same way.
     */
    public EElHTTPSError() {
    }

    /**
     * All constructors delegate directly to EObnoRixError with identical arguments.
     * Subclasses mirror this list, so a change here must be repeated in them.
     */
    public EElHTTPSError(String msg, Object[] args) {
        super(msg, args);
    }

    /**
     * Overloads with an int subCode second and those with a String messageAbbr second are
     * distinct: (1, 2, "m") comes here, while (1, "a", "m") goes to the (int, String, String)
     * form.
     */
    public EElHTTPSError(int errorCode, int subCode, String message) {
        super(errorCode, subCode, message);
    }

    public EElHTTPSError(int errorCode, int subCode, String message, int message0) {
        super(errorCode, subCode, message, message0);
    }

    public EElHTTPSError(int errorCode, int subCode, String message, int message0, int message1) {
        super(errorCode, subCode, message, message0, message1);
    }

    public EElHTTPSError(int errorCode, int subCode, String message, String message0) {
        super(errorCode, subCode, message, message0);
    }

    public EElHTTPSError(int errorCode, String message) {
        super(errorCode, message);
    }

    public EElHTTPSError(int errorCode, String messageAbbr, String message) {
        super(errorCode, messageAbbr, message);
    }

    public EElHTTPSError(int errorCode, String messageAbbr, int message) {
        super(errorCode, messageAbbr, message);
    }

    public EElHTTPSError(int errorCode, String messageAbbr, int message0, int message1) {
        super(errorCode, messageAbbr, message0, message1);
    }

    public EElHTTPSError(int errorCode, String messageAbbr, int message0, int message1, int message2) {
        super(errorCode, messageAbbr, message0, message1, message2);
    }

    public EElHTTPSError(int errorCode, String messageAbbr, int message0, int message1, int message2, int message3) {
        super(errorCode, messageAbbr, message0, message1, message2, message3);
    }

    public EElHTTPSError(int errorCode, String messageAbbr, int message0, String message1) {
        super(errorCode, messageAbbr, message0, message1);
    }

    /**
     * The cause parameter is typed Exception, so a Throwable cause that is not an Exception needs
     * the (String, Throwable) or (Throwable) form instead.
     */
    public EElHTTPSError(int errorCode, String message, Exception e) {
        super(errorCode, message, e);
    }

    public EElHTTPSError(int errorCode, String messageAbbr, String message0, int message1) {
        super(errorCode, messageAbbr, message0, message1);
    }

    public EElHTTPSError(int errorCode, String messageAbbr, String message0, int message1, int message2) {
        super(errorCode, messageAbbr, message0, message1, message2);
    }

    public EElHTTPSError(int errorCode, int subCode, String message0, int message1, String message2) {
        super(errorCode, subCode, message0, message1, message2);
    }

    /**
     * This is the only overload with a boolean, so a call like (1, "a", true) can reach no other
     * constructor.
     */
    public EElHTTPSError(int errorCode, String messageAbbr, boolean b) {
        super(errorCode, messageAbbr, b);
    }

    public EElHTTPSError(int errorCode, String messageAbbr, String message0, String message1) {
        super(errorCode, messageAbbr, message0, message1);
    }

    public EElHTTPSError(int errorCode, int subCode, String message0, String message1, String message2) {
        super(errorCode, subCode, message0, message1, message2);
    }

    public EElHTTPSError(String message) {
        super(message);
    }

    public EElHTTPSError(Throwable throwable) {
        super(throwable);
    }

    public EElHTTPSError(String s, Throwable throwable) {
        super(s, throwable);
    }

    static {
        // Runs once when the class is first initialized, including when either subclass
        // initializes, because a superclass is always initialized before its subclass.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
