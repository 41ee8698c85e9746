/*
 * Exception type in the EElSimpleSSLClientError branch, three levels below EObnoRixError, that
 * adds no state or behaviour: each constructor forwards its arguments unchanged to the superclass
 * constructor with the same parameter list. A handler catching EElSimpleSSLClientError or
 * EElSocketClientError also catches this type, so a catch for it must come before those or the
 * compiler rejects it as unreachable.
 */
package obnorix.SSLClient;

public class EElSSLClientConnectionLostError extends EElSimpleSSLClientError {
    static {
        // Runs once when the class is initialised, after EElSimpleSSLClientError and its own
        // superclasses; the unqualified call reaches this class's own static helper, not an
        // inherited one.
        fpc_init_typed_consts_helper();
    }

    public EElSSLClientConnectionLostError() {
        super();
    }

    public EElSSLClientConnectionLostError(Throwable ex) {
        // A bare null argument, as in new EElSSLClientConnectionLostError(null), does not compile,
        // since both this overload and the String one apply; a cast such as (Throwable) null picks
        // one.
        super(ex);
    }

    public EElSSLClientConnectionLostError(String message, Throwable ex) {
        super(message, ex);
    }

    public EElSSLClientConnectionLostError(String message) {
        super(message);
    }

    public EElSSLClientConnectionLostError(String message, Object[] aArgs) {
        super(message, aArgs);
    }

    public EElSSLClientConnectionLostError(int code, int facilityCode, String message) {
        super(code, facilityCode, message);
    }

    public EElSSLClientConnectionLostError(int code, int facilityCode, String message, int param) {
        super(code, facilityCode, message, param);
    }

    public EElSSLClientConnectionLostError(int code, int facilityCode, String message, int param, String text) {
        super(code, facilityCode, message, param, text);
    }

    public EElSSLClientConnectionLostError(int code, String message) {
        super(code, message);
    }

    public EElSSLClientConnectionLostError(int code, String message, int param) {
        super(code, message, param);
    }

    public EElSSLClientConnectionLostError(int code, String message, int param1, int param2) {
        super(code, message, param1, param2);
    }

    public EElSSLClientConnectionLostError(int code, String message, int param1, int param2, int param3) {
        super(code, message, param1, param2, param3);
    }

    public EElSSLClientConnectionLostError(int code, String message, boolean isPermanent) {
        super(code, message, isPermanent);
    }

    public EElSSLClientConnectionLostError(int code, String message, String category) {
        super(code, message, category);
    }

    public EElSSLClientConnectionLostError(int code, String hostname, String address, String message) {
        super(code, hostname, address, message);
    }

    /**
     * With a null third argument, this overload and the (int, String, String) one both apply, so
     * such a call needs a cast.
     */
    public EElSSLClientConnectionLostError(int code, String message, Exception inner) {
        super(code, message, inner);
    }

    public EElSSLClientConnectionLostError(int code, String message, String hostname, int peerHostCode, int action) {
        super(code, message, hostname, peerHostCode, action);
    }

    public EElSSLClientConnectionLostError(int code, String message, String parameter, int callCount) {
        super(code, message, parameter, callCount);
    }

    public EElSSLClientConnectionLostError(int code, String message, int dCode, String peerHostName) {
        super(code, message, dCode, peerHostName);
    }

    public EElSSLClientConnectionLostError(int code, String message, int hscHost, int level, int action, int messaged) {
        super(code, message, hscHost, level, action, messaged);
    }

    public EElSSLClientConnectionLostError(int code, int padlink, String PayloadBounds, String protocol) {
        super(code, padlink, PayloadBounds, protocol);
    }

    public EElSSLClientConnectionLostError(int code, int padlink, String PayloadBounds, String i, String T) {
        super(code, padlink, PayloadBounds, i, T);
    }

    public EElSSLClientConnectionLostError(int code, int padlink, String message, int DynamicDNSRegistrar, int US) {
        super(code, padlink, message, DynamicDNSRegistrar, US);
    }

    /**
     * The body is empty, so the static block above has no effect. Being static, this method hides
     * EElSimpleSSLClientError's helper of the same name rather than overriding it.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
