/*
 * Declares an error type for LDAP certificate storage that adds no fields or behaviour of its own.
 * Its constructors cover a plain message, a message with a cause, a numeric code with or without a
 * sub-code, and up to four format arguments. EObnoRixError decides how the codes and arguments
 * become the final text.
 */
package obnorix.LDAP;

import obnorix.Base.EObnoRixError;

/**
 * Error raised by the LDAP certificate storage; every constructor forwards unchanged to
 * EObnoRixError.
 */
public class EElLDAPCertStorageError extends EObnoRixError {

    static {
        // Runs the helper below when the class loads, and that helper's body is empty.
        fpc_init_typed_consts_helper();
    }

    public EElLDAPCertStorageError(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The args array is passed on as is, for EObnoRixError to use with the message.
     */
    public EElLDAPCertStorageError(String message, Object[] args) {
        super(message, args);
    }

    /**
     * Code-based constructors take the code first and the message text second. The overloads after
     * this one differ only in how many format arguments follow the text and what types they are.
     */
    public EElLDAPCertStorageError(int code, String m) {
        super(code, m);
    }

    /**
     * The applyDelta flag reaches EObnoRixError unchanged, and its effect on the code is decided
     * there.
     */
    public EElLDAPCertStorageError(int code, String m, boolean applyDelta) {
        super(code, m, applyDelta);
    }

    public EElLDAPCertStorageError(int code, String m, int formatArg1) {
        super(code, m, formatArg1);
    }

    public EElLDAPCertStorageError(int code, String m, int formatArg1, int formatArg2) {
        super(code, m, formatArg1, formatArg2);
    }

    public EElLDAPCertStorageError(int code, String m, int formatArg1, String formatArg2) {
        super(code, m, formatArg1, formatArg2);
    }

    public EElLDAPCertStorageError(int code, String m, String formatArg1) {
        super(code, m, formatArg1);
    }

    public EElLDAPCertStorageError(int code, String m, String formatArg1, String formatArg2) {
        super(code, m, formatArg1, formatArg2);
    }

    public EElLDAPCertStorageError(int code, String m, int formatArg1, int formatArg2, int formatArg3) {
        super(code, m, formatArg1, formatArg2, formatArg3);
    }

    public EElLDAPCertStorageError(int code, String m, String formatArg1, int formatArg2) {
        super(code, m, formatArg1, formatArg2);
    }

    public EElLDAPCertStorageError(int code, String m, String formatArg1, int formatArg2, int formatArg3) {
        super(code, m, formatArg1, formatArg2, formatArg3);
    }

    /**
     * Overloads that take a subCode put it between the code and the message.
     */
    public EElLDAPCertStorageError(int code, int subCode, String message) {
        super(code, subCode, message);
    }

    public EElLDAPCertStorageError(int code, int subCode, String message, int formatArg1) {
        super(code, subCode, message, formatArg1);
    }

    public EElLDAPCertStorageError(int code, int subCode, String message, int formatArg1, String formatArg2) {
        super(code, subCode, message, formatArg1, formatArg2);
    }

    public EElLDAPCertStorageError(int code, int subCode, String message, String formatArg1) {
        super(code, subCode, message, formatArg1);
    }

    public EElLDAPCertStorageError(int code, int subCode, String message, int formatArg1, int formatArg2) {
        super(code, subCode, message, formatArg1, formatArg2);
    }

    public EElLDAPCertStorageError(int code, int subCode, String message, String formatArg1, String formatArg2) {
        super(code, subCode, message, formatArg1, formatArg2);
    }

    /**
     * This is the only overload with four format arguments, and all four are int.
     */
    public EElLDAPCertStorageError(int code, String message, int formatArg1, int formatArg2, int formatArg3, int formatArg4) {
        super(code, message, formatArg1, formatArg2, formatArg3, formatArg4);
    }

    /**
     * This one pairs a code with a cause, and the cause must be an Exception rather than any
     * Throwable.
     */
    public EElLDAPCertStorageError(int code, String message, Exception cause) {
        super(code, message, cause);
    }

    public EElLDAPCertStorageError(String message) {
        super(message);
    }

    /**
     * Only a cause is given here, so no code and no message text of its own is supplied.
     */
    public EElLDAPCertStorageError(Throwable cause) {
        super(cause);
    }

    public EElLDAPCertStorageError() {
        super();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
