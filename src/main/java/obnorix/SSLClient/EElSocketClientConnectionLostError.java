/*
 * Exception type directly under EElSocketClientError, next to EElSimpleSSLClientError rather than
 * inside it. Catching EElSimpleSSLClientError never catches it, while catching
 * EElSocketClientError or EObnoRixError does. It holds no fields and overrides nothing; each
 * constructor forwards its arguments unchanged to the EElSocketClientError constructor with the
 * same parameters.
 */
package obnorix.SSLClient;

public class EElSocketClientConnectionLostError extends EElSocketClientError {
    static {
        // Executed once when the class is first initialised, after EElSocketClientError's own
        // static block; the helper it calls is this class's empty one.
        fpc_init_typed_consts_helper();
    }

    public EElSocketClientConnectionLostError() {
        super();
    }

    public EElSocketClientConnectionLostError(Throwable ex) {
        super(ex);
    }

    public EElSocketClientConnectionLostError(String message, Throwable ex) {
        super(message, ex);
    }

    public EElSocketClientConnectionLostError(String message) {
        super(message);
    }

    /**
     * aArgs is passed on as the same array reference. A call like ("m", null) is ambiguous with
     * the (String, Throwable) overload and needs a cast.
     */
    public EElSocketClientConnectionLostError(String message, Object[] aArgs) {
        super(message, aArgs);
    }

    public EElSocketClientConnectionLostError(int code, int facilityCode, String message) {
        super(code, facilityCode, message);
    }

    public EElSocketClientConnectionLostError(int code, int facilityCode, String message, int param) {
        super(code, facilityCode, message, param);
    }

    public EElSocketClientConnectionLostError(int code, int facilityCode, String message, int param, String text) {
        super(code, facilityCode, message, param, text);
    }

    public EElSocketClientConnectionLostError(int code, String message) {
        super(code, message);
    }

    public EElSocketClientConnectionLostError(int code, String message, int param) {
        super(code, message, param);
    }

    public EElSocketClientConnectionLostError(int code, String message, int param1, int param2) {
        super(code, message, param1, param2);
    }

    public EElSocketClientConnectionLostError(int code, String message, int param1, int param2, int param3) {
        super(code, message, param1, param2, param3);
    }

    /**
     * (int, String, boolean) differs from (int, String, int) in type only, so an int literal 0 or
     * 1 as third argument lands on the int overload, never here.
     */
    public EElSocketClientConnectionLostError(int code, String message, boolean isPermanent) {
        super(code, message, isPermanent);
    }

    public EElSocketClientConnectionLostError(int code, String message, String category) {
        super(code, message, category);
    }

    public EElSocketClientConnectionLostError(int code, String hostname, String address, String message) {
        super(code, hostname, address, message);
    }

    public EElSocketClientConnectionLostError(int code, String message, Exception inner) {
        super(code, message, inner);
    }

    /**
     * Five-argument overloads differ by types: (1, "m", "h", 2, 3) comes here, (1, "m", 2, 3, 4)
     * goes to the (int, String, int, int, int) one, and (1, 2, "m", 3, 4) goes to the (int, int,
     * String, int, int) one.
     */
    public EElSocketClientConnectionLostError(int code, String message, String hostname, int peerHostCode, int action) {
        super(code, message, hostname, peerHostCode, action);
    }

    public EElSocketClientConnectionLostError(int code, String message, String parameter, int callCount) {
        super(code, message, parameter, callCount);
    }

    public EElSocketClientConnectionLostError(int code, String message, int dCode, String peerHostName) {
        super(code, message, dCode, peerHostName);
    }

    public EElSocketClientConnectionLostError(int code, String message, int hscHost, int level, int action, int messaged) {
        super(code, message, hscHost, level, action, messaged);
    }

    public EElSocketClientConnectionLostError(int code, int padlink, String PayloadBounds, String protocol) {
        super(code, padlink, PayloadBounds, protocol);
    }

    public EElSocketClientConnectionLostError(int code, int padlink, String PayloadBounds, String i, String T) {
        super(code, padlink, PayloadBounds, i, T);
    }

    public EElSocketClientConnectionLostError(int code, int padlink, String message, int DynamicDNSRegistrar, int US) {
        super(code, padlink, message, DynamicDNSRegistrar, US);
    }

    /**
     * Being static, this method hides EElSocketClientError's helper of the same name instead of
     * overriding it; its body is empty.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
