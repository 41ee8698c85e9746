/*
 * Exception type for errors raised by the LDAP keyserver client, with constructor overloads for
 * many mixes of error code, format string, int, string and boolean parameters, causes and argument
 * arrays. Each overload except the no-argument one hands its arguments, in the same order, to the
 * matching EObnoRixError constructor, so message building and code storage happen there. The
 * static block runs fpc_init_typed_consts_helper once when the class is loaded, and that helper
 * has an empty body.
 */
package obnorix.PGPLDAP;

import obnorix.Base.EObnoRixError;

/**
 * Error raised by the LDAP keyserver client; every constructor passes its arguments straight to
 * EObnoRixError.
 */
public class EElLDAPSKeyserverClientError extends EObnoRixError {

    static {
        // Runs once on class load, before any constructor of this class can execute.
        fpc_init_typed_consts_helper();
    }

    /**
     * No explicit super call, so Java runs the parent's no-argument constructor and this class
     * sets no error code or message of its own.
     */
    public EElLDAPSKeyserverClientError() {

    }

    /**
     * The first six overloads take an int as the second argument where the later ones take a
     * format string; the values are forwarded unchanged, so how they are read is decided by the
     * parent.
     */
    public EElLDAPSKeyserverClientError(int ErrorCode, int Param1, String Param2) {
        super(ErrorCode, Param1, Param2);
    }

    public EElLDAPSKeyserverClientError(int ErrorCode, int Param1, String Param2, int Param3) {
        super(ErrorCode, Param1, Param2, Param3);
    }

    public EElLDAPSKeyserverClientError(int ErrorCode, int Param1, String Param2, int Param3, int Param4) {
        super(ErrorCode, Param1, Param2, Param3, Param4);
    }

    public EElLDAPSKeyserverClientError(int ErrorCode, int Param1, String Param2, int Param3, String Param4) {
        super(ErrorCode, Param1, Param2, Param3, Param4);
    }

    public EElLDAPSKeyserverClientError(int ErrorCode, int Param1, String Param2, String Param3) {
        super(ErrorCode, Param1, Param2, Param3);
    }

    public EElLDAPSKeyserverClientError(int ErrorCode, int Param1, String Param2, String Param3, String Param4) {
        super(ErrorCode, Param1, Param2, Param3, Param4);
    }

    public EElLDAPSKeyserverClientError(int ErrorCode, String Format) {
        super(ErrorCode, Format);
    }

    public EElLDAPSKeyserverClientError(int ErrorCode, String Format, int Param1) {
        super(ErrorCode, Format, Param1);
    }

    public EElLDAPSKeyserverClientError(int ErrorCode, String Format, int Param1, int Param2) {
        super(ErrorCode, Format, Param1, Param2);
    }

    public EElLDAPSKeyserverClientError(int ErrorCode, String Format, int Param1, int Param2, int Param3) {
        super(ErrorCode, Format, Param1, Param2, Param3);
    }

    public EElLDAPSKeyserverClientError(int ErrorCode, String Format, int Param1, int Param2, int Param3, int Param4) {
        super(ErrorCode, Format, Param1, Param2, Param3, Param4);
    }

    public EElLDAPSKeyserverClientError(int ErrorCode, String Format, int Param1, String Param2) {
        super(ErrorCode, Format, Param1, Param2);
    }

    /**
     * This overload accepts only an Exception as the inner error, while the cause-only and
     * format-with-cause overloads below accept any Throwable.
     */
    public EElLDAPSKeyserverClientError(int ErrorCode, String Format, Exception InnerException) {
        super(ErrorCode, Format, InnerException);
    }

    public EElLDAPSKeyserverClientError(int ErrorCode, String Format, String Param1) {
        super(ErrorCode, Format, Param1);
    }

    public EElLDAPSKeyserverClientError(int ErrorCode, String Format, String Param1, int Param2) {
        super(ErrorCode, Format, Param1, Param2);
    }

    public EElLDAPSKeyserverClientError(int ErrorCode, String Format, String Param1, int Param2, int Param3) {
        super(ErrorCode, Format, Param1, Param2, Param3);
    }

    public EElLDAPSKeyserverClientError(int ErrorCode, String Format, String Param1, String Param2) {
        super(ErrorCode, Format, Param1, Param2);
    }

    public EElLDAPSKeyserverClientError(int ErrorCode, String Format, boolean Param1) {
        super(ErrorCode, Format, Param1);
    }

    public EElLDAPSKeyserverClientError(String Format) {
        super(Format);
    }

    public EElLDAPSKeyserverClientError(String Format, Throwable Cause) {
        super(Format, Cause);
    }

    /**
     * The argument array is forwarded as one Object[] value and is not spread into separate
     * parameters here.
     */
    public EElLDAPSKeyserverClientError(String Format, Object[] Args) {
        super(Format, Args);
    }

    public EElLDAPSKeyserverClientError(Throwable Cause) {
        super(Cause);
    }

    /**
     * Empty body, so calling it again after class load has no effect; it exists so the static
     * block has a target.
     */
    public static void fpc_init_typed_consts_helper() {

    }

}
