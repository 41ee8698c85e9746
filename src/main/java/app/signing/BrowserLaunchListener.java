package app.signing;

/**
 * LaunchBrowser passes a handled slot; fireWait carries the seconds left.
 */
public interface BrowserLaunchListener {
    void fireError(int errorCode, String description);
    void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData);
    void fireLaunchBrowser(String url, boolean[] handled);
    void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept);
    void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionID, boolean[] abort);
    void fireTLSHandshake(String hostname, boolean[] abort);
    void fireTLSPSK(String hint, String identity);
    void fireTLSShutdown(String hostname);
    /**
     * Setting stop[0] ends the wait before the timeout elapses.
     */
    void fireWait(int secondsLeft, boolean[] stop);
}
