/*
 * Exception type for WebSocket failures that declares nothing besides its constructors, so its
 * state is whatever EObnoRixError keeps. Its overload set matches the HTTPS error types in this
 * package one for one, so a call site can switch between them by changing only the class name. A
 * static block runs an empty helper once when the class initializes.
 */
package obnorix.HTTPCommon;

import obnorix.Base.EObnoRixError;

/**
 * WebSocket error. It extends EObnoRixError directly, not EElHTTPSError, so catching
 * EElHTTPSError does not catch it.
 */
public class EElWebSocketException extends EObnoRixError {
    /**
     * The empty body relies on the implicit super(), so EObnoRixError's no-argument constructor
     * runs.
     */
    public EElWebSocketException() {
    }

    /**
     * Constructors pass every argument through unchanged to the EObnoRixError constructor
     * with the same shape.
     */
    public EElWebSocketException(String msg, Object[] args) {
        super(msg, args);
    }

    public EElWebSocketException(int errorCode, int subCode, String message) {
        super(errorCode, subCode, message);
    }

    public EElWebSocketException(int errorCode, int subCode, String message, int message0) {
        super(errorCode, subCode, message, message0);
    }

    public EElWebSocketException(int errorCode, int subCode, String message, int message0, int message1) {
        super(errorCode, subCode, message, message0, message1);
    }

    public EElWebSocketException(int errorCode, int subCode, String message, String message0) {
        super(errorCode, subCode, message, message0);
    }

    /**
     * A call with (int, String) arguments can only land here, since an int cannot convert to
     * String for the (String, Object[]) form; new EElWebSocketException(5, "bad frame") is one
     * example.
     */
    public EElWebSocketException(int errorCode, String message) {
        super(errorCode, message);
    }

    public EElWebSocketException(int errorCode, String messageAbbr, String message) {
        super(errorCode, messageAbbr, message);
    }

    public EElWebSocketException(int errorCode, String messageAbbr, int message) {
        super(errorCode, messageAbbr, message);
    }

    public EElWebSocketException(int errorCode, String messageAbbr, int message0, int message1) {
        super(errorCode, messageAbbr, message0, message1);
    }

    public EElWebSocketException(int errorCode, String messageAbbr, int message0, int message1, int message2) {
        super(errorCode, messageAbbr, message0, message1, message2);
    }

    /**
     * This is the longest int-only form, with four int values after the abbreviation string, so a
     * fifth int matches no overload and does not compile.
     */
    public EElWebSocketException(int errorCode, String messageAbbr, int message0, int message1, int message2, int message3) {
        super(errorCode, messageAbbr, message0, message1, message2, message3);
    }

    public EElWebSocketException(int errorCode, String messageAbbr, int message0, String message1) {
        super(errorCode, messageAbbr, message0, message1);
    }

    /**
     * The cause is typed Exception, so a java.lang.Error cannot be passed here; the (String,
     * Throwable) form below accepts it but takes no error code.
     */
    public EElWebSocketException(int errorCode, String message, Exception e) {
        super(errorCode, message, e);
    }

    public EElWebSocketException(int errorCode, String messageAbbr, String message0, int message1) {
        super(errorCode, messageAbbr, message0, message1);
    }

    public EElWebSocketException(int errorCode, String messageAbbr, String message0, int message1, int message2) {
        super(errorCode, messageAbbr, message0, message1, message2);
    }

    public EElWebSocketException(int errorCode, int subCode, String message0, int message1, String message2) {
        super(errorCode, subCode, message0, message1, message2);
    }

    /**
     * This is the only overload with a boolean after the abbreviation, and passing a Boolean
     * object unboxes to reach it.
     */
    public EElWebSocketException(int errorCode, String messageAbbr, boolean b) {
        super(errorCode, messageAbbr, b);
    }

    public EElWebSocketException(int errorCode, String messageAbbr, String message0, String message1) {
        super(errorCode, messageAbbr, message0, message1);
    }

    public EElWebSocketException(int errorCode, int subCode, String message0, String message1, String message2) {
        super(errorCode, subCode, message0, message1, message2);
    }

    public EElWebSocketException(String message) {
        super(message);
    }

    public EElWebSocketException(Throwable throwable) {
        super(throwable);
    }

    public EElWebSocketException(String s, Throwable throwable) {
        super(s, throwable);
    }

    static {
        // Runs once on class initialization, and the helper it calls has an empty body.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
