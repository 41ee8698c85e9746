/*
 * Defines an error type for the expression evaluator as a subclass of EElExprEvalError. Its two
 * leading constructors take an evaluator object plus message texts and fix the code at 135170.
 * They route through EElExprEvalError's source constructors, which then pass subcode 0 to
 * EObnoRixError. All remaining constructors forward their arguments unchanged, including two that
 * accept a source together with a caller-chosen code.
 */
package obnorix.Base;

public class EElExprCalcError extends EElExprEvalError {
    static {
        // Runs the empty helper once at class initialization. No state results.
        fpc_init_typed_consts_helper();
    }

    /**
     * For example, (src, "m", "a", "b") becomes EElExprEvalError(src, 135170, "m", "a", "b") and
     * then EObnoRixError(135170, 0, "m", "a", "b").
     */
    public EElExprCalcError(TElExprEvalObject source, String sMsg, String s1, String s2) {
        super(source, 135170, sMsg, s1, s2);
    }

    /**
     * Same route with one text argument: (src, "m", "a") reaches EObnoRixError(135170, 0, "m",
     * "a").
     */
    public EElExprCalcError(TElExprEvalObject source, String sMsg, String s) {
        super(source, 135170, sMsg, s);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public EElExprCalcError() {
        super();
    }

    /**
     * Plain forwarding. Here the caller supplies both code and subcode, so neither 135170 nor
     * subcode 0 is applied.
     */
    public EElExprCalcError(int code, int subCode, String s) {
        super(code, subCode, s);
    }

    public EElExprCalcError(int code, int subCode, String s, int inner) {
        super(code, subCode, s, inner);
    }

    public EElExprCalcError(int code, int subCode, String s, int inner, int inner1) {
        super(code, subCode, s, inner, inner1);
    }

    public EElExprCalcError(int code, int subCode, String s, int inner, String s1) {
        super(code, subCode, s, inner, s1);
    }

    public EElExprCalcError(int code, int subCode, String s, String s1) {
        super(code, subCode, s, s1);
    }

    public EElExprCalcError(int code, int subCode, String s, String s1, String s2) {
        super(code, subCode, s, s1, s2);
    }

    public EElExprCalcError(int code, String s) {
        super(code, s);
    }

    public EElExprCalcError(int code, String s, int subCode) {
        super(code, s, subCode);
    }

    public EElExprCalcError(int code, String s, int subCode, int inner) {
        super(code, s, subCode, inner);
    }

    public EElExprCalcError(int code, String s, int subCode, int inner, int inner1) {
        super(code, s, subCode, inner, inner1);
    }

    public EElExprCalcError(int code, String s, int subCode, int inner, int inner1, int inner2) {
        super(code, s, subCode, inner, inner1, inner2);
    }

    public EElExprCalcError(int code, String s, int subCode, String s1) {
        super(code, s, subCode, s1);
    }

    public EElExprCalcError(int code, String s, Exception e) {
        super(code, s, e);
    }

    public EElExprCalcError(int code, String s, String s1) {
        super(code, s, s1);
    }

    public EElExprCalcError(int code, String s, String s1, int subCode) {
        super(code, s, s1, subCode);
    }

    public EElExprCalcError(int code, String s, String s1, int subCode, int inner) {
        super(code, s, s1, subCode, inner);
    }

    public EElExprCalcError(int code, String s, String s1, String s2) {
        super(code, s, s1, s2);
    }

    public EElExprCalcError(int code, String s, boolean flag) {
        super(code, s, flag);
    }

    public EElExprCalcError(String message) {
        super(message);
    }

    /**
     * A literal null as the second argument is ambiguous between this Throwable constructor and
     * the Object[] one below. Cast it to choose.
     */
    public EElExprCalcError(String message, Throwable cause) {
        super(message, cause);
    }

    public EElExprCalcError(String message, Object[] messageParams) {
        super(message, messageParams);
    }

    public EElExprCalcError(Throwable cause) {
        super(cause);
    }

    /**
     * Unlike the two leading constructors, these take the code from the caller, so the resulting
     * error need not carry 135170.
     */
    public EElExprCalcError(TElExprEvalObject source, int code, String s, String s1) {
        super(source, code, s, s1);
    }

    public EElExprCalcError(TElExprEvalObject source, int code, String s, String s1, String s2) {
        super(source, code, s, s1, s2);
    }
}
