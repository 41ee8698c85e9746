package app.signing;

/**
 * Signing request callbacks; fireSignRequestCompleted gets the same request parameters as fireSignRequest.
 */
public interface SignRequestListener {

    void fireCustomParametersReceived(String value);
    void fireExternalSign(String operationId, String hashAlgorithm, String pars, String methodPars, String data, String[] signedData);
    /**
     * Secret is a one-slot out-parameter the handler fills.
     */
    void fireKeySecretNeeded(String keyId, String[] keySecret);
    void fireParameterReceived(String name, String value);
    void fireSignRequest(int method, String hashAlgorithm, byte[] hash, String keyID, String pars, String methodPars, boolean[] allow);
    /**
     * signature holds the produced signature bytes for the request.
     */
    void fireSignRequestCompleted(int method, String hashAlgorithm, byte[] hash, String keyID, String pars, String methodPars, byte[] signature);
    void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept);
    void fireTimestampRequest(String tsa, String timestampRequest, String[] timestampResponse, boolean[] suppressDefault);
}
