/*
 * Callbacks for an FTP command session: authentication, commands and replies, progress, external
 * signing, errors and each TLS stage.
 */
package app.signing;

public interface FtpCommandEvents {

    void fireBeforeAuth();

    void fireCommandReply(String reply, String replyData);

    void fireCommand(String command);

    void fireCommandData(String command, String data);

    /**
     * cancel is an array, so the handler can write its answer back for the caller to read after
     * the call.
     */
    void fireProgress(long current, long max, boolean[] cancel);

    void fireExternalSign(String hashAlgorithm, String middleware, String endpoint, String resultCode, String[] resultData);

    void fireError(int errorCode, String errorMessage);

    void fireTLSCertValidate(String serverHost, String certificate, boolean[] accept);

    void fireTLSPSK(String hint, String identity);

    /**
     * bulkCipher is likewise an array the handler can write into.
     */
    void fireTLSEstablished(String version, String cipherSuite, String curveType, byte[] keyExchange, boolean[] bulkCipher);

    void fireTLSShutdown(String connectionId);

    void fireTLSHandshake(String sessionId, boolean[] haveIt);

}
