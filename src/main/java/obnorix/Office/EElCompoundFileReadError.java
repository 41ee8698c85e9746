/*
 * Declares a subclass of EElCompoundFileError that adds no fields or logic, so it can be caught
 * apart from its sibling compound-file errors while a catch of EElCompoundFileError still covers
 * it.
 */
package obnorix.Office;

public class EElCompoundFileReadError extends EElCompoundFileError  {
    /**
     * Relies on the implicit super() call to the parent's no-argument constructor.
     */
    public EElCompoundFileReadError() {
    }

    public EElCompoundFileReadError(String message) {
        super(message);
    }

    /**
     * Passing a bare null as args is ambiguous with the String-and-Throwable form below, so cast
     * it to Object[] or Throwable.
     */
    public EElCompoundFileReadError(String message, Object[] args) {
        super(message, args);
    }

    public EElCompoundFileReadError(int code, String message) {
        super(code, message);
    }

    public EElCompoundFileReadError(int code, String message, int arg1) {
        super(code, message, arg1);
    }

    public EElCompoundFileReadError(int code, String message, int arg1, int arg2) {
        super(code, message, arg1, arg2);
    }

    public EElCompoundFileReadError(int code, String message, int arg1, int arg2, int arg3) {
        super(code, message, arg1, arg2, arg3);
    }

    public EElCompoundFileReadError(int code, String message, int arg1, int arg2, int arg3, int arg4) {
        super(code, message, arg1, arg2, arg3, arg4);
    }

    /**
     * A null arg1 here competes with the Exception-cause form, so new EElCompoundFileReadError(5,
     * "m", null) needs a cast to pick one.
     */
    public EElCompoundFileReadError(int code, String message, String arg1) {
        super(code, message, arg1);
    }

    public EElCompoundFileReadError(int code, String message, int arg1, String arg2) {
        super(code, message, arg1, arg2);
    }

    public EElCompoundFileReadError(int code, String message, String arg1, int arg2) {
        super(code, message, arg1, arg2);
    }

    public EElCompoundFileReadError(int code, String message, String arg1, int arg2, int arg3) {
        super(code, message, arg1, arg2, arg3);
    }

    public EElCompoundFileReadError(int code, String message, String arg1, String arg2) {
        super(code, message, arg1, arg2);
    }

    public EElCompoundFileReadError(int code, String message, boolean flag) {
        super(code, message, flag);
    }

    /**
     * Argument order picks the group: (3, 4, "m") binds here as code and subCode, whereas (3, "m",
     * 4) binds to the code, message, arg1 form.
     */
    public EElCompoundFileReadError(int code, int subCode, String message) {
        super(code, subCode, message);
    }

    public EElCompoundFileReadError(int code, int subCode, String message, int arg1) {
        super(code, subCode, message, arg1);
    }

    public EElCompoundFileReadError(int code, int subCode, String message, int arg1, int arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    public EElCompoundFileReadError(int code, int subCode, String message, String arg1) {
        super(code, subCode, message, arg1);
    }

    public EElCompoundFileReadError(int code, int subCode, String message, int arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    public EElCompoundFileReadError(int code, int subCode, String message, String arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    /**
     * Takes any Throwable as cause, unlike the coded form below, which accepts only an Exception.
     */
    public EElCompoundFileReadError(Throwable cause) {
        super(cause);
    }

    public EElCompoundFileReadError(int code, String message, Exception cause) {
        super(code, message, cause);
    }

    public EElCompoundFileReadError(String message, Throwable cause) {
        super(message, cause);
    }

    static {
        // Runs once at first initialization, after EElCompoundFileError's static block, and only
        // calls the empty helper.
        fpc_init_typed_consts_helper();
    }

    /**
     * Static and empty, it hides rather than overrides the parent's helper of the same name.
     */
    public static void fpc_init_typed_consts_helper() {
    }

}
