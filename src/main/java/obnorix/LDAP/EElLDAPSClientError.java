/*
 * Declares the error type for the LDAP client, a thin subclass of EObnoRixError with no state.
 * Every constructor forwards its arguments unchanged, in the same order, to the matching parent
 * constructor. The overloads cover messages, causes, codes, sub-codes and up to four format
 * arguments.
 */
package obnorix.LDAP;

import obnorix.Base.EObnoRixError;

public class EElLDAPSClientError extends EObnoRixError {

    static {
        // Calls the empty helper below when the class loads, so loading runs nothing else.
        fpc_init_typed_consts_helper();
    }

    public EElLDAPSClientError(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message and its args array go to the parent untouched.
     */
    public EElLDAPSClientError(String message, Object[] args) {
        super(message, args);
    }

    /**
     * Code-first overloads put the numeric code before the message; those below add int or String
     * format arguments after it.
     */
    public EElLDAPSClientError(int code, String m) {
        super(code, m);
    }

    /**
     * applyDelta is passed through as given, and EObnoRixError alone decides what it changes.
     */
    public EElLDAPSClientError(int code, String m, boolean applyDelta) {
        super(code, m, applyDelta);
    }

    public EElLDAPSClientError(int code, String m, int formatArg1) {
        super(code, m, formatArg1);
    }

    public EElLDAPSClientError(int code, String m, int formatArg1, int formatArg2) {
        super(code, m, formatArg1, formatArg2);
    }

    public EElLDAPSClientError(int code, String m, int formatArg1, String formatArg2) {
        super(code, m, formatArg1, formatArg2);
    }

    public EElLDAPSClientError(int code, String m, String formatArg1) {
        super(code, m, formatArg1);
    }

    public EElLDAPSClientError(int code, String m, String formatArg1, String formatArg2) {
        super(code, m, formatArg1, formatArg2);
    }

    public EElLDAPSClientError(int code, String m, int formatArg1, int formatArg2, int formatArg3) {
        super(code, m, formatArg1, formatArg2, formatArg3);
    }

    public EElLDAPSClientError(int code, String m, String formatArg1, int formatArg2) {
        super(code, m, formatArg1, formatArg2);
    }

    public EElLDAPSClientError(int code, String m, String formatArg1, int formatArg2, int formatArg3) {
        super(code, m, formatArg1, formatArg2, formatArg3);
    }

    /**
     * In the subCode overloads the second int is the sub-code, not a format argument.
     */
    public EElLDAPSClientError(int code, int subCode, String message) {
        super(code, subCode, message);
    }

    public EElLDAPSClientError(int code, int subCode, String message, int formatArg1) {
        super(code, subCode, message, formatArg1);
    }

    public EElLDAPSClientError(int code, int subCode, String message, int formatArg1, String formatArg2) {
        super(code, subCode, message, formatArg1, formatArg2);
    }

    public EElLDAPSClientError(int code, int subCode, String message, String formatArg1) {
        super(code, subCode, message, formatArg1);
    }

    public EElLDAPSClientError(int code, int subCode, String message, int formatArg1, int formatArg2) {
        super(code, subCode, message, formatArg1, formatArg2);
    }

    public EElLDAPSClientError(int code, int subCode, String message, String formatArg1, String formatArg2) {
        super(code, subCode, message, formatArg1, formatArg2);
    }

    /**
     * The only overload here with four int format arguments.
     */
    public EElLDAPSClientError(int code, String message, int formatArg1, int formatArg2, int formatArg3, int formatArg4) {
        super(code, message, formatArg1, formatArg2, formatArg3, formatArg4);
    }

    /**
     * Accepts a code together with a cause, and the cause must be an Exception.
     */
    public EElLDAPSClientError(int code, String message, Exception cause) {
        super(code, message, cause);
    }

    public EElLDAPSClientError(String message) {
        super(message);
    }

    public EElLDAPSClientError(Throwable cause) {
        super(cause);
    }

    public EElLDAPSClientError() {
        super();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
