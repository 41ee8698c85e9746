/*
 * Exception type for compression failures that adds no members to EElHTTPSError, so a handler can
 * catch it on its own or together with the other HTTPS errors through EElHTTPSError. Each
 * constructor forwards its arguments unchanged to the EElHTTPSError constructor with the same
 * parameter shape. The static block runs an empty helper once when the class initializes.
 */
package obnorix.HTTPCommon;

public class EElHTTPSCompressionError extends EElHTTPSError {
    /**
     * The body is empty, so the implicit super() call runs the no-argument EElHTTPSError
     * constructor.
     */
    public EElHTTPSCompressionError() {
    }

    public EElHTTPSCompressionError(String msg, Object[] args) {
        super(msg, args);
    }

    public EElHTTPSCompressionError(int errorCode, int subCode, String message) {
        super(errorCode, subCode, message);
    }

    public EElHTTPSCompressionError(int errorCode, int subCode, String message, int message0) {
        super(errorCode, subCode, message, message0);
    }

    public EElHTTPSCompressionError(int errorCode, int subCode, String message, int message0, int message1) {
        super(errorCode, subCode, message, message0, message1);
    }

    public EElHTTPSCompressionError(int errorCode, int subCode, String message, String message0) {
        super(errorCode, subCode, message, message0);
    }

    public EElHTTPSCompressionError(int errorCode, String message) {
        super(errorCode, message);
    }

    public EElHTTPSCompressionError(int errorCode, String messageAbbr, String message) {
        super(errorCode, messageAbbr, message);
    }

    /**
     * The overload is chosen by argument types alone: new EElHTTPSCompressionError(7, "ab", 3)
     * lands here, while passing "3" instead of 3 selects the (int, String, String) form.
     */
    public EElHTTPSCompressionError(int errorCode, String messageAbbr, int message) {
        super(errorCode, messageAbbr, message);
    }

    public EElHTTPSCompressionError(int errorCode, String messageAbbr, int message0, int message1) {
        super(errorCode, messageAbbr, message0, message1);
    }

    public EElHTTPSCompressionError(int errorCode, String messageAbbr, int message0, int message1, int message2) {
        super(errorCode, messageAbbr, message0, message1, message2);
    }

    public EElHTTPSCompressionError(int errorCode, String messageAbbr, int message0, int message1, int message2, int message3) {
        super(errorCode, messageAbbr, message0, message1, message2, message3);
    }

    public EElHTTPSCompressionError(int errorCode, String messageAbbr, int message0, String message1) {
        super(errorCode, messageAbbr, message0, message1);
    }

    /**
     * Takes Exception, not Throwable, while the cause-only and message-plus-cause forms below
     * accept any Throwable. A call such as new EElHTTPSCompressionError(1, "x", null) does not
     * compile, because null fits this overload and the (int, String, String) one equally well.
     */
    public EElHTTPSCompressionError(int errorCode, String message, Exception e) {
        super(errorCode, message, e);
    }

    public EElHTTPSCompressionError(int errorCode, String messageAbbr, String message0, int message1) {
        super(errorCode, messageAbbr, message0, message1);
    }

    public EElHTTPSCompressionError(int errorCode, String messageAbbr, String message0, int message1, int message2) {
        super(errorCode, messageAbbr, message0, message1, message2);
    }

    public EElHTTPSCompressionError(int errorCode, int subCode, String message0, int message1, String message2) {
        super(errorCode, subCode, message0, message1, message2);
    }

    public EElHTTPSCompressionError(int errorCode, String messageAbbr, boolean b) {
        super(errorCode, messageAbbr, b);
    }

    public EElHTTPSCompressionError(int errorCode, String messageAbbr, String message0, String message1) {
        super(errorCode, messageAbbr, message0, message1);
    }

    public EElHTTPSCompressionError(int errorCode, int subCode, String message0, String message1, String message2) {
        super(errorCode, subCode, message0, message1, message2);
    }

    public EElHTTPSCompressionError(String message) {
        super(message);
    }

    public EElHTTPSCompressionError(Throwable throwable) {
        super(throwable);
    }

    public EElHTTPSCompressionError(String s, Throwable throwable) {
        super(s, throwable);
    }

    static {
        // Runs once when the class is initialized, and the helper's body is empty, so
        // initialization has no other effect.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
