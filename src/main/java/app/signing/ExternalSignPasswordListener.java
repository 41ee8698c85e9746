package app.signing;

/**
 * Password is returned through password[0]; cancel[0] declines instead.
 */
public interface ExternalSignPasswordListener {
    void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData);
    void firePasswordNeeded(String[] password, boolean[] cancel);
}
