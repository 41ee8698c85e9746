/*
 * Declares a subclass of EElCompoundFileError with no fields or logic of its own, giving callers a
 * distinct type to catch while a catch of the parent still matches it.
 */
package obnorix.Office;

public class EElCompoundFileStructureError extends EElCompoundFileError  {
    /**
     * The body is empty, so construction takes the parent's no-argument path through the implicit
     * super().
     */
    public EElCompoundFileStructureError() {
    }

    public EElCompoundFileStructureError(String message) {
        super(message);
    }

    /**
     * new EElCompoundFileStructureError("m", null) matches both this and the String-and-Throwable
     * constructor and fails to compile unless the null is cast.
     */
    public EElCompoundFileStructureError(String message, Object[] args) {
        super(message, args);
    }

    public EElCompoundFileStructureError(int code, String message) {
        super(code, message);
    }

    public EElCompoundFileStructureError(int code, String message, int arg1) {
        super(code, message, arg1);
    }

    public EElCompoundFileStructureError(int code, String message, int arg1, int arg2) {
        super(code, message, arg1, arg2);
    }

    public EElCompoundFileStructureError(int code, String message, int arg1, int arg2, int arg3) {
        super(code, message, arg1, arg2, arg3);
    }

    public EElCompoundFileStructureError(int code, String message, int arg1, int arg2, int arg3, int arg4) {
        super(code, message, arg1, arg2, arg3, arg4);
    }

    /**
     * Mirrors the String-then-int form below: (7, "m", 1, "x") binds here and (7, "m", "x", 1)
     * binds there.
     */
    public EElCompoundFileStructureError(int code, String message, int arg1, String arg2) {
        super(code, message, arg1, arg2);
    }

    public EElCompoundFileStructureError(int code, String message, String arg1) {
        super(code, message, arg1);
    }

    public EElCompoundFileStructureError(int code, String message, String arg1, int arg2) {
        super(code, message, arg1, arg2);
    }

    public EElCompoundFileStructureError(int code, String message, String arg1, int arg2, int arg3) {
        super(code, message, arg1, arg2, arg3);
    }

    public EElCompoundFileStructureError(int code, String message, String arg1, String arg2) {
        super(code, message, arg1, arg2);
    }

    public EElCompoundFileStructureError(int code, String message, boolean flag) {
        super(code, message, flag);
    }

    /**
     * With two leading ints the first is code and the second subCode, so (7, 2, "m") lands here
     * rather than on a code, message form.
     */
    public EElCompoundFileStructureError(int code, int subCode, String message) {
        super(code, subCode, message);
    }

    public EElCompoundFileStructureError(int code, int subCode, String message, int arg1) {
        super(code, subCode, message, arg1);
    }

    public EElCompoundFileStructureError(int code, int subCode, String message, int arg1, int arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    public EElCompoundFileStructureError(int code, int subCode, String message, String arg1) {
        super(code, subCode, message, arg1);
    }

    public EElCompoundFileStructureError(int code, int subCode, String message, int arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    public EElCompoundFileStructureError(int code, int subCode, String message, String arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    public EElCompoundFileStructureError(Throwable cause) {
        super(cause);
    }

    /**
     * With a code, only an Exception is accepted as cause; a null third argument also fits the
     * code, message, String form and needs a cast.
     */
    public EElCompoundFileStructureError(int code, String message, Exception cause) {
        super(code, message, cause);
    }

    public EElCompoundFileStructureError(String message, Throwable cause) {
        super(message, cause);
    }

    static {
        // Runs once at class initialization, after the parent's static block, calling only the
        // empty helper.
        fpc_init_typed_consts_helper();
    }

    /**
     * Empty, and as a static method it hides the parent's helper instead of overriding it.
     */
    public static void fpc_init_typed_consts_helper() {
    }

}
