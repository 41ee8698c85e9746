/*
 * Holds the root Office error, which EElOfficeDocumentError extends, with constructors that
 * forward to EObnoRixError.
 */
package obnorix.Office;

import obnorix.Base.EObnoRixError;

/**
 * Base error for Office handling. It sits beside EElCompoundFileError rather than above it, so
 * catching EElOfficeError does not catch compound-file errors. Every constructor passes its
 * arguments to EObnoRixError unchanged.
 */
public class EElOfficeError extends EObnoRixError  {
    /**
     * Java's implicit super() calls the no-argument EObnoRixError constructor.
     */
    public EElOfficeError() {
    }

    public EElOfficeError(String message) {
        super(message);
    }

    /**
     * A bare null for args also fits the String-and-Throwable form, so new EElOfficeError("m",
     * null) needs a cast to compile.
     */
    public EElOfficeError(String message, Object[] args) {
        super(message, args);
    }

    public EElOfficeError(int code, String message) {
        super(code, message);
    }

    public EElOfficeError(int code, String message, int arg1) {
        super(code, message, arg1);
    }

    public EElOfficeError(int code, String message, int arg1, int arg2) {
        super(code, message, arg1, arg2);
    }

    public EElOfficeError(int code, String message, int arg1, int arg2, int arg3) {
        super(code, message, arg1, arg2, arg3);
    }

    public EElOfficeError(int code, String message, int arg1, int arg2, int arg3, int arg4) {
        super(code, message, arg1, arg2, arg3, arg4);
    }

    public EElOfficeError(int code, String message, int arg1, String arg2) {
        super(code, message, arg1, arg2);
    }

    public EElOfficeError(int code, String message, String arg1) {
        super(code, message, arg1);
    }

    public EElOfficeError(int code, String message, String arg1, int arg2) {
        super(code, message, arg1, arg2);
    }

    public EElOfficeError(int code, String message, String arg1, int arg2, int arg3) {
        super(code, message, arg1, arg2, arg3);
    }

    public EElOfficeError(int code, String message, String arg1, String arg2) {
        super(code, message, arg1, arg2);
    }

    /**
     * A boolean third argument selects this form, since boolean never converts to the int or
     * String of the neighboring forms.
     */
    public EElOfficeError(int code, String message, boolean flag) {
        super(code, message, flag);
    }

    /**
     * The int before the message is a subCode: (6, 3, "m") binds here, whereas (6, "m", 3) binds
     * to the code, message, arg1 form.
     */
    public EElOfficeError(int code, int subCode, String message) {
        super(code, subCode, message);
    }

    public EElOfficeError(int code, int subCode, String message, int arg1) {
        super(code, subCode, message, arg1);
    }

    public EElOfficeError(int code, int subCode, String message, int arg1, int arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    public EElOfficeError(int code, int subCode, String message, String arg1) {
        super(code, subCode, message, arg1);
    }

    public EElOfficeError(int code, int subCode, String message, int arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    public EElOfficeError(int code, int subCode, String message, String arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    public EElOfficeError(Throwable cause) {
        super(cause);
    }

    /**
     * With a code, the cause must be an Exception, so an Error can only be wrapped by the
     * Throwable forms; a null third argument also fits the code, message, String form.
     */
    public EElOfficeError(int code, String message, Exception cause) {
        super(code, message, cause);
    }

    public EElOfficeError(String message, Throwable cause) {
        super(message, cause);
    }

    static {
        // Runs once when the class is initialized, after EObnoRixError is initialized.
        fpc_init_typed_consts_helper();
    }

    /**
     * Empty, and static, so subclasses' methods of this name hide it rather than override it.
     */
    public static void fpc_init_typed_consts_helper() {
    }

}
