/*
 * Holds the root compound-file error, which the read, write and structure errors extend, each
 * declaring the same set of constructors that forward to this class.
 */
package obnorix.Office;

import obnorix.Base.EObnoRixError;

/**
 * Base error for compound-file handling, so a single catch can cover read, write and structure
 * failures. Every constructor passes its arguments straight to EObnoRixError without
 * change. The code and subCode values, along with the String, int or boolean arguments, are handed
 * through as given.
 */
public class EElCompoundFileError extends EObnoRixError  {

    /**
     * Java inserts an implicit super() here, so all state comes from the no-argument EObnoRixError
     * constructor.
     */
    public EElCompoundFileError() {
    }

    public EElCompoundFileError(String message) {
        super(message);
    }

    /**
     * A call such as new EElCompoundFileError("m", null) fits both this form and the
     * String-and-Throwable form, so it will not compile without a cast on the null.
     */
    public EElCompoundFileError(String message, Object[] args) {
        super(message, args);
    }

    public EElCompoundFileError(int code, String message) {
        super(code, message);
    }

    public EElCompoundFileError(int code, String message, int arg1) {
        super(code, message, arg1);
    }

    public EElCompoundFileError(int code, String message, int arg1, int arg2) {
        super(code, message, arg1, arg2);
    }

    public EElCompoundFileError(int code, String message, int arg1, int arg2, int arg3) {
        super(code, message, arg1, arg2, arg3);
    }

    public EElCompoundFileError(int code, String message, int arg1, int arg2, int arg3, int arg4) {
        super(code, message, arg1, arg2, arg3, arg4);
    }

    public EElCompoundFileError(int code, String message, String arg1) {
        super(code, message, arg1);
    }

    public EElCompoundFileError(int code, String message, int arg1, String arg2) {
        super(code, message, arg1, arg2);
    }

    public EElCompoundFileError(int code, String message, String arg1, int arg2) {
        super(code, message, arg1, arg2);
    }

    public EElCompoundFileError(int code, String message, String arg1, int arg2, int arg3) {
        super(code, message, arg1, arg2, arg3);
    }

    public EElCompoundFileError(int code, String message, String arg1, String arg2) {
        super(code, message, arg1, arg2);
    }

    public EElCompoundFileError(int code, String message, boolean flag) {
        super(code, message, flag);
    }

    /**
     * The second int marks this group as the subCode forms: (1, 2, "m") binds here, while (1, "m",
     * 2) selects the code, message, arg1 form.
     */
    public EElCompoundFileError(int code, int subCode, String message) {
        super(code, subCode, message);
    }

    public EElCompoundFileError(int code, int subCode, String message, int arg1) {
        super(code, subCode, message, arg1);
    }

    public EElCompoundFileError(int code, int subCode, String message, int arg1, int arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    public EElCompoundFileError(int code, int subCode, String message, String arg1) {
        super(code, subCode, message, arg1);
    }

    public EElCompoundFileError(int code, int subCode, String message, int arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    public EElCompoundFileError(int code, int subCode, String message, String arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    public EElCompoundFileError(Throwable cause) {
        super(cause);
    }

    /**
     * The cause must be an Exception, so a coded error wrapping an Error has no overload; a bare
     * null third argument also fits the code, message, String form and needs a cast.
     */
    public EElCompoundFileError(int code, String message, Exception cause) {
        super(code, message, cause);
    }

    public EElCompoundFileError(String message, Throwable cause) {
        super(message, cause);
    }

    static {
        // Runs once when the class is initialized, after EObnoRixError has been initialized, and
        // only calls the helper below.
        fpc_init_typed_consts_helper();
    }

    /**
     * The body is empty, so class initialization does nothing more; being static, the same-named
     * methods in subclasses hide it rather than override it.
     */
    public static void fpc_init_typed_consts_helper() {
    }

}
