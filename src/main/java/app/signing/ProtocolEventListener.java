/*
 * Callbacks for a signing protocol, keyed by a long handle or connection id; firePasswordNeeded
 * alone takes neither. Handlers answer through arrays: params for secrets, options and external
 * signing, five String[] slots in fireSelectCert, reject slots, and allow[0] in fireSignRequest.
 */
package app.signing;

public interface ProtocolEventListener {
    void fireCustomParametersReceived(long handle, String operationName);
    void fireError(long handle, int errorCode, String message);
    void fireExternalSign(long handle, String command, String message, String extra, String stage, String[] params);
    void fireKeySecretNeeded(long handle, String errorCode, String[] params);
    void fireLog(long handle, int timestamp, String globalId);
    void fireParameterReceived(long handle, String command, String message);
    void firePasswordNeeded(String entity, String extra, String[] params, boolean[] reject);
    void fireReadOption(long handle, String command, String[] params, boolean[] reject);
    void fireSelectCert(long handle, String[] entity, String[] defaultPath, String[] extra, String[] stage, String[] params);
    /**
     * Method and hashAlgorithm mirror the matching fireSignRequestCompleted call for the same connectionId.
     */
    void fireSignRequest(long connectionId, int method, String hashAlgorithm, byte[] hash, String keyID, String pars, String methodPars, boolean[] allow);
    void fireSignRequestCompleted(long connectionId, int method, String hashAlgorithm, byte[] hash, String keyID, String pars, String methodPars, byte[] signature);
}
