/*
 * Defines an error type as a subclass of EElECError, so any catch of EElECError also catches it.
 * It adds no fields or checks of its own. Every constructor hands its arguments unchanged to the
 * EElECError constructor with the same parameter list. The only other member is an empty static
 * helper, which runs once when the class is initialized.
 */
package obnorix.Base;

public class EElECPointCompressionError extends EElECError {
    static {
        // This runs once, when the class is first initialized. The helper's body is empty, so this
        // step changes no state.
        fpc_init_typed_consts_helper();
    }

    public EElECPointCompressionError() {
        super();
    }

    /**
     * Argument order selects the overload. (code, subcode, msg) here and (code, msg, subcode)
     * further down reach different superclass constructors, so swapping the int and String
     * positions changes which constructor runs.
     */
    public EElECPointCompressionError(int code, int subcode, String msg) {
        super(code, subcode, msg);
    }

    public EElECPointCompressionError(int code, int subcode, String msg, int userTag) {
        super(code, subcode, msg, userTag);
    }

    public EElECPointCompressionError(int code, int subcode, String msg, int userTag, int limit) {
        super(code, subcode, msg, userTag, limit);
    }

    public EElECPointCompressionError(int code, int subcode, String msg, int userTag, String textParam) {
        super(code, subcode, msg, userTag, textParam);
    }

    public EElECPointCompressionError(int code, int subcode, String msg, String textParam) {
        super(code, subcode, msg, textParam);
    }

    public EElECPointCompressionError(int code, int subcode, String msg, String stackTrace, String trailer) {
        super(code, subcode, msg, stackTrace, trailer);
    }

    public EElECPointCompressionError(int code, String msg) {
        super(code, msg);
    }

    public EElECPointCompressionError(int code, String msg, int subcode) {
        super(code, msg, subcode);
    }

    public EElECPointCompressionError(int code, String msg, int subcode, int userTag) {
        super(code, msg, subcode, userTag);
    }

    public EElECPointCompressionError(int code, String msg, int subcode, int userTag, int limit) {
        super(code, msg, subcode, userTag, limit);
    }

    public EElECPointCompressionError(int code, String msg, int subcode, int userTag, int limit, int actual) {
        super(code, msg, subcode, userTag, limit, actual);
    }

    public EElECPointCompressionError(int code, String msg, int subcode, String textParam) {
        super(code, msg, subcode, textParam);
    }

    /**
     * Only an Exception fits here. Any other Throwable has to go through the (String, Throwable)
     * or (Throwable) constructors instead.
     */
    public EElECPointCompressionError(int code, String msg, Exception baseException) {
        super(code, msg, baseException);
    }

    public EElECPointCompressionError(int code, String msg, String textParam) {
        super(code, msg, textParam);
    }

    public EElECPointCompressionError(int code, String msg, String textParam, int subcode) {
        super(code, msg, textParam, subcode);
    }

    public EElECPointCompressionError(int code, String msg, String textParam, int subcode, int userTag) {
        super(code, msg, textParam, subcode, userTag);
    }

    public EElECPointCompressionError(int code, String msg, String textParam, String trailer) {
        super(code, msg, textParam, trailer);
    }

    public EElECPointCompressionError(int code, String msg, boolean flag) {
        super(code, msg, flag);
    }

    public EElECPointCompressionError(String message) {
        super(message);
    }

    /**
     * A bare null as the second argument does not compile. It fits both Throwable here and
     * Object[] in the next constructor, and neither type is more specific, so cast the null to
     * choose one.
     */
    public EElECPointCompressionError(String message, Throwable cause) {
        super(message, cause);
    }

    public EElECPointCompressionError(String message, Object[] args) {
        super(message, args);
    }

    public EElECPointCompressionError(Throwable cause) {
        super(cause);
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
