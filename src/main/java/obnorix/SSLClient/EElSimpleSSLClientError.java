/*
 * Middle level of the SSL client error tree: EElSSLClientConnectionLostError and
 * EElSSLCmdClientError extend it, and it extends EElSocketClientError. Its constructors pass every
 * argument list through unchanged. Removing or changing one here breaks the subclass constructor
 * that calls it, and one missing in EElSocketClientError breaks this class.
 */
package obnorix.SSLClient;

/**
 * Base error of the simple SSL client, itself an EElSocketClientError and so an
 * EObnoRixError.
 */
public class EElSimpleSSLClientError extends EElSocketClientError {
    static {
        // Runs once at class initialisation, which first initialises EElSocketClientError;
        // subclasses trigger it before their own static blocks run.
        fpc_init_typed_consts_helper();
    }

    public EElSimpleSSLClientError() {
        super();
    }

    public EElSimpleSSLClientError(Throwable ex) {
        super(ex);
    }

    public EElSimpleSSLClientError(String message, Throwable ex) {
        super(message, ex);
    }

    public EElSimpleSSLClientError(String message) {
        // A call with one null argument, new EElSimpleSSLClientError(null), is ambiguous between
        // this and the Throwable overload and will not compile without a cast.
        super(message);
    }

    public EElSimpleSSLClientError(String message, Object[] aArgs) {
        super(message, aArgs);
    }

    public EElSimpleSSLClientError(int code, int facilityCode, String message) {
        super(code, facilityCode, message);
    }

    public EElSimpleSSLClientError(int code, int facilityCode, String message, int param) {
        super(code, facilityCode, message, param);
    }

    public EElSimpleSSLClientError(int code, int facilityCode, String message, int param, String text) {
        super(code, facilityCode, message, param, text);
    }

    public EElSimpleSSLClientError(int code, String message) {
        super(code, message);
    }

    public EElSimpleSSLClientError(int code, String message, int param) {
        super(code, message, param);
    }

    public EElSimpleSSLClientError(int code, String message, int param1, int param2) {
        super(code, message, param1, param2);
    }

    public EElSimpleSSLClientError(int code, String message, int param1, int param2, int param3) {
        super(code, message, param1, param2, param3);
    }

    /**
     * The third argument's type picks between this, the (int, String, int) and the (int, String,
     * String) overloads, so (1, "m", true) comes here.
     */
    public EElSimpleSSLClientError(int code, String message, boolean isPermanent) {
        super(code, message, isPermanent);
    }

    public EElSimpleSSLClientError(int code, String message, String category) {
        super(code, message, category);
    }

    public EElSimpleSSLClientError(int code, String hostname, String address, String message) {
        super(code, hostname, address, message);
    }

    public EElSimpleSSLClientError(int code, String message, Exception inner) {
        super(code, message, inner);
    }

    public EElSimpleSSLClientError(int code, String message, String hostname, int peerHostCode, int action) {
        super(code, message, hostname, peerHostCode, action);
    }

    public EElSimpleSSLClientError(int code, String message, String parameter, int callCount) {
        super(code, message, parameter, callCount);
    }

    /**
     * This overload differs from the (int, String, String, int) one only in parameter order;
     * swapping the last two arguments selects the other constructor.
     */
    public EElSimpleSSLClientError(int code, String message, int dCode, String peerHostName) {
        super(code, message, dCode, peerHostName);
    }

    public EElSimpleSSLClientError(int code, String message, int hscHost, int level, int action, int messaged) {
        super(code, message, hscHost, level, action, messaged);
    }

    public EElSimpleSSLClientError(int code, int padlink, String PayloadBounds, String protocol) {
        super(code, padlink, PayloadBounds, protocol);
    }

    public EElSimpleSSLClientError(int code, int padlink, String PayloadBounds, String i, String T) {
        super(code, padlink, PayloadBounds, i, T);
    }

    public EElSimpleSSLClientError(int code, int padlink, String message, int DynamicDNSRegistrar, int US) {
        super(code, padlink, message, DynamicDNSRegistrar, US);
    }

    /**
     * The body is empty, so the static block's call does nothing. This method hides the
     * EElSocketClientError method of the same name.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
