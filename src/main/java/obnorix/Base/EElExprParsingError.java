/*
 * Defines the parsing error of the expression evaluator, which adds an int position to what
 * EElExprEvalError carries. The two leading constructors fix the code at 135169, set the subcode
 * to 0 through EElExprEvalError's source constructors, and record the position once super returns.
 * Every other constructor forwards its arguments and leaves the position at its default. The
 * getPosition and setPosition accessors read and replace it at any time.
 */
package obnorix.Base;

public class EElExprParsingError extends EElExprEvalError {
    static {
        // One-time class initialization. The helper it calls is empty.
        fpc_init_typed_consts_helper();
    }

    /**
     * Holds the value given to the two leading constructors or to setPosition. It stays 0, Java's
     * default for an int field, after any other constructor.
     */
    protected int FPosition;

    /**
     * For example, (src, "m", "a", "b", 12) becomes EElExprEvalError(src, 135169, "m", "a", "b")
     * and then EObnoRixError(135169, 0, "m", "a", "b"). After that, getPosition() returns 12.
     */
    public EElExprParsingError(TElExprEvalObject source, String sMsg, String s1, String s2, int position) {
        super(source, 135169, sMsg, s1, s2);
        // Java requires super to run first, so the position is only assigned after the base
        // constructors finish.
        FPosition = position;
    }

    /**
     * Same as above with one text: (src, "m", "a", 3) gives code 135169, subcode 0 and position 3.
     */
    public EElExprParsingError(TElExprEvalObject source, String sMsg, String s, int position) {
        super(source, 135169, sMsg, s);
        FPosition = position;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public EElExprParsingError() {
        super();
    }

    /**
     * From here on, constructors forward to EElExprEvalError without touching FPosition, so
     * getPosition() returns 0 unless setPosition is called.
     */
    public EElExprParsingError(int code, int subCode, String s) {
        super(code, subCode, s);
    }

    public EElExprParsingError(int code, int subCode, String s, int inner) {
        super(code, subCode, s, inner);
    }

    public EElExprParsingError(int code, int subCode, String s, int inner, int inner1) {
        super(code, subCode, s, inner, inner1);
    }

    public EElExprParsingError(int code, int subCode, String s, int inner, String s1) {
        super(code, subCode, s, inner, s1);
    }

    public EElExprParsingError(int code, int subCode, String s, String s1) {
        super(code, subCode, s, s1);
    }

    public EElExprParsingError(int code, int subCode, String s, String s1, String s2) {
        super(code, subCode, s, s1, s2);
    }

    public EElExprParsingError(int code, String s) {
        super(code, s);
    }

    public EElExprParsingError(int code, String s, int subCode) {
        super(code, s, subCode);
    }

    public EElExprParsingError(int code, String s, int subCode, int inner) {
        super(code, s, subCode, inner);
    }

    public EElExprParsingError(int code, String s, int subCode, int inner, int inner1) {
        super(code, s, subCode, inner, inner1);
    }

    public EElExprParsingError(int code, String s, int subCode, int inner, int inner1, int inner2) {
        super(code, s, subCode, inner, inner1, inner2);
    }

    public EElExprParsingError(int code, String s, int subCode, String s1) {
        super(code, s, subCode, s1);
    }

    public EElExprParsingError(int code, String s, Exception e) {
        super(code, s, e);
    }

    public EElExprParsingError(int code, String s, String s1) {
        super(code, s, s1);
    }

    public EElExprParsingError(int code, String s, String s1, int subCode) {
        super(code, s, s1, subCode);
    }

    public EElExprParsingError(int code, String s, String s1, int subCode, int inner) {
        super(code, s, s1, subCode, inner);
    }

    public EElExprParsingError(int code, String s, String s1, String s2) {
        super(code, s, s1, s2);
    }

    public EElExprParsingError(int code, String s, boolean flag) {
        super(code, s, flag);
    }

    public EElExprParsingError(String message) {
        super(message);
    }

    public EElExprParsingError(String message, Throwable cause) {
        super(message, cause);
    }

    public EElExprParsingError(String message, Object[] messageParams) {
        super(message, messageParams);
    }

    public EElExprParsingError(Throwable cause) {
        super(cause);
    }

    /**
     * These take the code from the caller rather than 135169, and they do not set a position.
     */
    public EElExprParsingError(TElExprEvalObject source, int code, String s, String s1) {
        super(source, code, s, s1);
    }

    public EElExprParsingError(TElExprEvalObject source, int code, String s, String s1, String s2) {
        super(source, code, s, s1, s2);
    }

    public int getPosition() {
        return FPosition;
    }

    /**
     * No range check is made. Negative values and any other int are stored as given and returned
     * by getPosition().
     */
    public void setPosition(int value) {
        this.FPosition = value;
    }
}
