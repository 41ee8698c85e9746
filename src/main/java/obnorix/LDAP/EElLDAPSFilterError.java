/*
 * Supplies the error type for LDAP filter handling. It keeps no fields, so everything an instance
 * reports comes from EObnoRixError. The constructors differ only in which mix of code, sub-code,
 * message, cause and format arguments they accept.
 */
package obnorix.LDAP;

import obnorix.Base.EObnoRixError;

/**
 * Error type for LDAP filter handling; every constructor forwards unchanged to
 * EObnoRixError.
 */
public class EElLDAPSFilterError extends EObnoRixError {

    static {
        // Runs when the class loads; the helper it calls is empty.
        fpc_init_typed_consts_helper();
    }

    public EElLDAPSFilterError(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Passes the args array with the message, leaving formatting to the parent.
     */
    public EElLDAPSFilterError(String message, Object[] args) {
        super(message, args);
    }

    /**
     * In every code-based overload the code comes before the message text, and format arguments,
     * if any, follow it.
     */
    public EElLDAPSFilterError(int code, String m) {
        super(code, m);
    }

    /**
     * The applyDelta flag is forwarded as given; its meaning is defined by EObnoRixError.
     */
    public EElLDAPSFilterError(int code, String m, boolean applyDelta) {
        super(code, m, applyDelta);
    }

    public EElLDAPSFilterError(int code, String m, int formatArg1) {
        super(code, m, formatArg1);
    }

    public EElLDAPSFilterError(int code, String m, int formatArg1, int formatArg2) {
        super(code, m, formatArg1, formatArg2);
    }

    public EElLDAPSFilterError(int code, String m, int formatArg1, String formatArg2) {
        super(code, m, formatArg1, formatArg2);
    }

    public EElLDAPSFilterError(int code, String m, String formatArg1) {
        super(code, m, formatArg1);
    }

    public EElLDAPSFilterError(int code, String m, String formatArg1, String formatArg2) {
        super(code, m, formatArg1, formatArg2);
    }

    public EElLDAPSFilterError(int code, String m, int formatArg1, int formatArg2, int formatArg3) {
        super(code, m, formatArg1, formatArg2, formatArg3);
    }

    public EElLDAPSFilterError(int code, String m, String formatArg1, int formatArg2) {
        super(code, m, formatArg1, formatArg2);
    }

    public EElLDAPSFilterError(int code, String m, String formatArg1, int formatArg2, int formatArg3) {
        super(code, m, formatArg1, formatArg2, formatArg3);
    }

    /**
     * Sub-code overloads take two ints before the message: the code and then the sub-code.
     */
    public EElLDAPSFilterError(int code, int subCode, String message) {
        super(code, subCode, message);
    }

    public EElLDAPSFilterError(int code, int subCode, String message, int formatArg1) {
        super(code, subCode, message, formatArg1);
    }

    public EElLDAPSFilterError(int code, int subCode, String message, int formatArg1, String formatArg2) {
        super(code, subCode, message, formatArg1, formatArg2);
    }

    public EElLDAPSFilterError(int code, int subCode, String message, String formatArg1) {
        super(code, subCode, message, formatArg1);
    }

    public EElLDAPSFilterError(int code, int subCode, String message, int formatArg1, int formatArg2) {
        super(code, subCode, message, formatArg1, formatArg2);
    }

    public EElLDAPSFilterError(int code, int subCode, String message, String formatArg1, String formatArg2) {
        super(code, subCode, message, formatArg1, formatArg2);
    }

    /**
     * Only this overload takes four format arguments, all int.
     */
    public EElLDAPSFilterError(int code, String message, int formatArg1, int formatArg2, int formatArg3, int formatArg4) {
        super(code, message, formatArg1, formatArg2, formatArg3, formatArg4);
    }

    /**
     * Joins a code with a cause; unlike the message-and-cause constructor, the cause must be an
     * Exception.
     */
    public EElLDAPSFilterError(int code, String message, Exception cause) {
        super(code, message, cause);
    }

    public EElLDAPSFilterError(String message) {
        super(message);
    }

    /**
     * Carries only a cause, with no code or message of its own.
     */
    public EElLDAPSFilterError(Throwable cause) {
        super(cause);
    }

    public EElLDAPSFilterError() {
        super();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
