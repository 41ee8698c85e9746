package app.signing;

/**
 * Signing request callbacks; index ties fireSignRequest to its fireSignRequestCompleted call.
 */
public interface SignRequestListener {

    void fireCustomParametersReceived(String parameters);
    void fireExternalSign(String command, String message, String extra, String stage, String mode, String[] params);
    /**
     * Secret is a one-slot out-parameter the handler fills.
     */
    void fireKeySecretNeeded(String keyId, String[] secret);
    void fireParameterReceived(String name, String value);
    void fireSignRequest(int index, String command, byte[] data, String message, String extra, String stage, boolean[] reject);
    /**
     * Result holds the produced signature bytes for the request identified by index.
     */
    void fireSignRequestCompleted(int index, String command, byte[] data, String message, String extra, String stage, byte[] result);
    void fireTLSCertValidate(String certificate, String message, boolean[] reject);
    void fireTimestampRequest(String data, String tsa, String[] args, boolean[] accept);
}
