/*
 * Declares a subclass of EElOfficeError that adds no fields or behavior, so a catch of
 * EElOfficeError also covers it while it stays outside the compound-file error types.
 */
package obnorix.Office;

public class EElOfficeDocumentError extends EElOfficeError  {
    /**
     * Java's implicit super() reaches the no-argument EElOfficeError constructor.
     */
    public EElOfficeDocumentError() {
    }

    public EElOfficeDocumentError(String message) {
        super(message);
    }

    /**
     * new EElOfficeDocumentError("m", null) is ambiguous with the String-and-Throwable form and
     * needs a cast.
     */
    public EElOfficeDocumentError(String message, Object[] args) {
        super(message, args);
    }

    public EElOfficeDocumentError(int code, String message) {
        super(code, message);
    }

    public EElOfficeDocumentError(int code, String message, int arg1) {
        super(code, message, arg1);
    }

    public EElOfficeDocumentError(int code, String message, int arg1, int arg2) {
        super(code, message, arg1, arg2);
    }

    public EElOfficeDocumentError(int code, String message, int arg1, int arg2, int arg3) {
        super(code, message, arg1, arg2, arg3);
    }

    public EElOfficeDocumentError(int code, String message, int arg1, int arg2, int arg3, int arg4) {
        super(code, message, arg1, arg2, arg3, arg4);
    }

    public EElOfficeDocumentError(int code, String message, int arg1, String arg2) {
        super(code, message, arg1, arg2);
    }

    public EElOfficeDocumentError(int code, String message, String arg1) {
        super(code, message, arg1);
    }

    public EElOfficeDocumentError(int code, String message, String arg1, int arg2) {
        super(code, message, arg1, arg2);
    }

    public EElOfficeDocumentError(int code, String message, String arg1, int arg2, int arg3) {
        super(code, message, arg1, arg2, arg3);
    }

    public EElOfficeDocumentError(int code, String message, String arg1, String arg2) {
        super(code, message, arg1, arg2);
    }

    /**
     * Only a boolean third argument reaches this form, since Java does not turn a boolean into an
     * int or String.
     */
    public EElOfficeDocumentError(int code, String message, boolean flag) {
        super(code, message, flag);
    }

    /**
     * Two leading ints mean code then subCode: (4, 1, "m") binds here, while (4, "m", 1) binds to
     * the code, message, arg1 form.
     */
    public EElOfficeDocumentError(int code, int subCode, String message) {
        super(code, subCode, message);
    }

    public EElOfficeDocumentError(int code, int subCode, String message, int arg1) {
        super(code, subCode, message, arg1);
    }

    public EElOfficeDocumentError(int code, int subCode, String message, int arg1, int arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    public EElOfficeDocumentError(int code, int subCode, String message, String arg1) {
        super(code, subCode, message, arg1);
    }

    public EElOfficeDocumentError(int code, int subCode, String message, int arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    public EElOfficeDocumentError(int code, int subCode, String message, String arg1, String arg2) {
        super(code, subCode, message, arg1, arg2);
    }

    public EElOfficeDocumentError(Throwable cause) {
        super(cause);
    }

    /**
     * The cause must be an Exception here, while the Throwable forms take any Throwable; a null
     * third argument also fits the code, message, String form.
     */
    public EElOfficeDocumentError(int code, String message, Exception cause) {
        super(code, message, cause);
    }

    public EElOfficeDocumentError(String message, Throwable cause) {
        super(message, cause);
    }

    static {
        // Runs once at class initialization, after EElOfficeError's static block.
        fpc_init_typed_consts_helper();
    }

    /**
     * Empty; as a static method it hides the parent's helper rather than overriding it.
     */
    public static void fpc_init_typed_consts_helper() {
    }

}
