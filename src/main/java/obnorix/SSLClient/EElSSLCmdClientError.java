/*
 * Exception type beside EElSSLClientConnectionLostError under EElSimpleSSLClientError, with no
 * state or behaviour of its own: every constructor hands its arguments unchanged to the matching
 * EElSimpleSSLClientError constructor, and from there they pass on to EObnoRixError. Catching
 * EElSimpleSSLClientError catches this type too, while catching EElSSLClientConnectionLostError
 * does not, since neither of the two extends the other.
 */
package obnorix.SSLClient;

public class EElSSLCmdClientError extends EElSimpleSSLClientError {
    static {
        // Class initialisation runs this once, after the superclass chain has been initialised;
        // the helper it calls is empty.
        fpc_init_typed_consts_helper();
    }

    public EElSSLCmdClientError() {
        super();
    }

    public EElSSLCmdClientError(Throwable ex) {
        super(ex);
    }

    public EElSSLCmdClientError(String message, Throwable ex) {
        super(message, ex);
    }

    public EElSSLCmdClientError(String message) {
        super(message);
    }

    /**
     * A null second argument, as in new EElSSLCmdClientError("x", null), matches both this and the
     * (String, Throwable) overload and fails to compile without a cast.
     */
    public EElSSLCmdClientError(String message, Object[] aArgs) {
        super(message, aArgs);
    }

    public EElSSLCmdClientError(int code, int facilityCode, String message) {
        super(code, facilityCode, message);
    }

    public EElSSLCmdClientError(int code, int facilityCode, String message, int param) {
        super(code, facilityCode, message, param);
    }

    public EElSSLCmdClientError(int code, int facilityCode, String message, int param, String text) {
        super(code, facilityCode, message, param, text);
    }

    public EElSSLCmdClientError(int code, String message) {
        super(code, message);
    }

    public EElSSLCmdClientError(int code, String message, int param) {
        super(code, message, param);
    }

    /**
     * Argument positions decide the overload: (5, "m", 1, 2) lands here, (5, "m", 1, "h") goes to
     * the (int, String, int, String) constructor, and (5, 1, "a", "b") goes to the (int, int,
     * String, String) one.
     */
    public EElSSLCmdClientError(int code, String message, int param1, int param2) {
        super(code, message, param1, param2);
    }

    public EElSSLCmdClientError(int code, String message, int param1, int param2, int param3) {
        super(code, message, param1, param2, param3);
    }

    public EElSSLCmdClientError(int code, String message, boolean isPermanent) {
        super(code, message, isPermanent);
    }

    public EElSSLCmdClientError(int code, String message, String category) {
        super(code, message, category);
    }

    public EElSSLCmdClientError(int code, String hostname, String address, String message) {
        super(code, hostname, address, message);
    }

    public EElSSLCmdClientError(int code, String message, Exception inner) {
        super(code, message, inner);
    }

    public EElSSLCmdClientError(int code, String message, String hostname, int peerHostCode, int action) {
        super(code, message, hostname, peerHostCode, action);
    }

    public EElSSLCmdClientError(int code, String message, String parameter, int callCount) {
        super(code, message, parameter, callCount);
    }

    public EElSSLCmdClientError(int code, String message, int dCode, String peerHostName) {
        super(code, message, dCode, peerHostName);
    }

    public EElSSLCmdClientError(int code, String message, int hscHost, int level, int action, int messaged) {
        super(code, message, hscHost, level, action, messaged);
    }

    public EElSSLCmdClientError(int code, int padlink, String PayloadBounds, String protocol) {
        super(code, padlink, PayloadBounds, protocol);
    }

    public EElSSLCmdClientError(int code, int padlink, String PayloadBounds, String i, String T) {
        super(code, padlink, PayloadBounds, i, T);
    }

    public EElSSLCmdClientError(int code, int padlink, String message, int DynamicDNSRegistrar, int US) {
        super(code, padlink, message, DynamicDNSRegistrar, US);
    }

    /**
     * Each class in this chain declares its own copy; being static, this one hides the
     * superclass's and is reached only through this class.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
