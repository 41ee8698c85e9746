package app.signing;

/**
 * LaunchBrowser lets the handler veto by reject[0]; fireWait carries a timeout.
 */
public interface BrowserLaunchListener {
    void fireError(int errorCode, String message);
    void fireExternalSign(String command, String message, String extra, String stage, String[] params);
    void fireLaunchBrowser(String command, boolean[] reject);
    void fireTLSCertValidate(String certificate, String message, boolean[] reject);
    void fireTLSEstablished(String version, String cipher, String info, byte[] details, boolean[] accept);
    void fireTLSHandshake(String reserved, boolean[] accept);
    void fireTLSPSK(String identity, String key);
    void fireTLSShutdown(String reason);
    /**
     * Setting reject[0] ends the wait before the timeout elapses.
     */
    void fireWait(int timeout, boolean[] reject);
}
