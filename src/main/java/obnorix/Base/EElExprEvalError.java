/*
 * Defines the base error type for the expression evaluator, which EElExprCalcError and
 * EElExprParsingError both extend. Its two source-taking constructors keep the caller's code and
 * message texts but always pass 0 as the subcode to EObnoRixError. Those two constructors are what
 * the subclasses call to fix their own codes.
 */
package obnorix.Base;

public class EElExprEvalError extends EObnoRixError {
    static {
        // Calls the empty helper once at class initialization, which changes nothing.
        fpc_init_typed_consts_helper();
    }

    /**
     * The subcode is fixed at 0 here. When a subcode is needed, use (int code, int subCode,
     * String, String) instead. Example: (src, 135169, "m", "x") yields EObnoRixError(135169, 0,
     * "m", "x").
     */
    public EElExprEvalError(TElExprEvalObject source, int code, String s, String s1) {
        super(code, 0, s, s1);
    }

    /**
     * Same as above with a second text argument. The three strings reach EObnoRixError in the
     * order given.
     */
    public EElExprEvalError(TElExprEvalObject source, int code, String s, String s1, String s2) {
        super(code, 0, s, s1, s2);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * The remaining constructors forward unchanged to EObnoRixError.
     */
    public EElExprEvalError() {
        super();
    }

    public EElExprEvalError(int code, int subCode, String s) {
        super(code, subCode, s);
    }

    public EElExprEvalError(int code, int subCode, String s, int inner) {
        super(code, subCode, s, inner);
    }

    public EElExprEvalError(int code, int subCode, String s, int inner, int inner1) {
        super(code, subCode, s, inner, inner1);
    }

    public EElExprEvalError(int code, int subCode, String s, int inner, String s1) {
        super(code, subCode, s, inner, s1);
    }

    public EElExprEvalError(int code, int subCode, String s, String s1) {
        super(code, subCode, s, s1);
    }

    public EElExprEvalError(int code, int subCode, String s, String s1, String s2) {
        super(code, subCode, s, s1, s2);
    }

    public EElExprEvalError(int code, String s) {
        super(code, s);
    }

    /**
     * Here the subcode follows the message, unlike the (int, int, String) form above. Swapping the
     * two argument positions selects a different base overload.
     */
    public EElExprEvalError(int code, String s, int subCode) {
        super(code, s, subCode);
    }

    public EElExprEvalError(int code, String s, int subCode, int inner) {
        super(code, s, subCode, inner);
    }

    public EElExprEvalError(int code, String s, int subCode, int inner, int inner1) {
        super(code, s, subCode, inner, inner1);
    }

    public EElExprEvalError(int code, String s, int subCode, int inner, int inner1, int inner2) {
        super(code, s, subCode, inner, inner1, inner2);
    }

    public EElExprEvalError(int code, String s, int subCode, String s1) {
        super(code, s, subCode, s1);
    }

    /**
     * Only an Exception fits here. Any other Throwable must use the (String, Throwable) or
     * (Throwable) constructors.
     */
    public EElExprEvalError(int code, String s, Exception e) {
        super(code, s, e);
    }

    public EElExprEvalError(int code, String s, String s1) {
        super(code, s, s1);
    }

    public EElExprEvalError(int code, String s, String s1, int subCode) {
        super(code, s, s1, subCode);
    }

    public EElExprEvalError(int code, String s, String s1, int subCode, int inner) {
        super(code, s, s1, subCode, inner);
    }

    public EElExprEvalError(int code, String s, String s1, String s2) {
        super(code, s, s1, s2);
    }

    public EElExprEvalError(int code, String s, boolean flag) {
        super(code, s, flag);
    }

    public EElExprEvalError(String message) {
        super(message);
    }

    public EElExprEvalError(String message, Throwable cause) {
        super(message, cause);
    }

    public EElExprEvalError(String message, Object[] messageParams) {
        super(message, messageParams);
    }

    public EElExprEvalError(Throwable cause) {
        super(cause);
    }
}
