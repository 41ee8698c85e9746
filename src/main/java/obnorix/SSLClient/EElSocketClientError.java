/*
 * Root of the client error tree below EObnoRixError: EElSimpleSSLClientError and
 * EElSocketClientConnectionLostError extend it directly, and EElSSLClientConnectionLostError and
 * EElSSLCmdClientError extend it through EElSimpleSSLClientError. It adds no fields or methods
 * beyond an empty static helper. Each constructor hands its arguments unchanged to the
 * EObnoRixError constructor with the same parameter list, so one catch of this type also catches
 * the four subclasses above.
 */
package obnorix.SSLClient;

import obnorix.Base.EObnoRixError;

/**
 * Root of the client error types in this package, derived from EObnoRixError.
 */
public class EElSocketClientError extends EObnoRixError {
    static {
        // Runs once at class initialisation, which Java completes before initialising any
        // subclass, so this block precedes the static blocks of its subclasses.
        fpc_init_typed_consts_helper();
    }

    /**
     * The constructors mirror EObnoRixError's, so any change to that set must be repeated
     * in every subclass here.
     */
    public EElSocketClientError() {
        super();
    }

    public EElSocketClientError(Throwable ex) {
        super(ex);
    }

    /**
     * With a null second argument, this overload and the (String, Object[]) one both apply, so
     * callers must cast null to pick one.
     */
    public EElSocketClientError(String message, Throwable ex) {
        super(message, ex);
    }

    public EElSocketClientError(String message) {
        super(message);
    }

    public EElSocketClientError(String message, Object[] aArgs) {
        super(message, aArgs);
    }

    public EElSocketClientError(int code, int facilityCode, String message) {
        super(code, facilityCode, message);
    }

    public EElSocketClientError(int code, int facilityCode, String message, int param) {
        super(code, facilityCode, message, param);
    }

    public EElSocketClientError(int code, int facilityCode, String message, int param, String text) {
        super(code, facilityCode, message, param, text);
    }

    /**
     * (int, String) is the only two-argument overload starting with an int, so a call with a code
     * and a message lands here.
     */
    public EElSocketClientError(int code, String message) {
        super(code, message);
    }

    public EElSocketClientError(int code, String message, int param) {
        super(code, message, param);
    }

    public EElSocketClientError(int code, String message, int param1, int param2) {
        super(code, message, param1, param2);
    }

    public EElSocketClientError(int code, String message, int param1, int param2, int param3) {
        super(code, message, param1, param2, param3);
    }

    public EElSocketClientError(int code, String message, boolean isPermanent) {
        super(code, message, isPermanent);
    }

    public EElSocketClientError(int code, String message, String category) {
        super(code, message, category);
    }

    public EElSocketClientError(int code, String hostname, String address, String message) {
        super(code, hostname, address, message);
    }

    /**
     * A null third argument matches both this and the (int, String, String) overload, so such a
     * call needs a cast.
     */
    public EElSocketClientError(int code, String message, Exception inner) {
        super(code, message, inner);
    }

    public EElSocketClientError(int code, String message, String hostname, int peerHostCode, int action) {
        super(code, message, hostname, peerHostCode, action);
    }

    public EElSocketClientError(int code, String message, String parameter, int callCount) {
        super(code, message, parameter, callCount);
    }

    public EElSocketClientError(int code, String message, int dCode, String peerHostName) {
        super(code, message, dCode, peerHostName);
    }

    public EElSocketClientError(int code, String message, int hscHost, int level, int action, int messaged) {
        super(code, message, hscHost, level, action, messaged);
    }

    public EElSocketClientError(int code, int padlink, String PayloadBounds, String protocol) {
        super(code, padlink, PayloadBounds, protocol);
    }

    public EElSocketClientError(int code, int padlink, String PayloadBounds, String i, String T) {
        super(code, padlink, PayloadBounds, i, T);
    }

    public EElSocketClientError(int code, int padlink, String message, int DynamicDNSRegistrar, int US) {
        super(code, padlink, message, DynamicDNSRegistrar, US);
    }

    /**
     * The body is empty, so the static block's call has no effect; each subclass declares its own
     * helper, which hides this one.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
