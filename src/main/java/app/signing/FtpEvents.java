/*
 * Declares the same callbacks as FtpCommandEvents, except that command data arrives through
 * fireCommandReplyData; the two interfaces are unrelated types.
 */
package app.signing;

public interface FtpEvents {

    void fireBeforeAuth();

    void fireCommandReply(String reply, String replyData);

    void fireCommand(String command);

    void fireCommandReplyData(String command, String data);

    void fireProgress(long current, long max, boolean[] cancel);

    void fireExternalSign(String hashAlgorithm, String middleware, String endpoint, String resultCode, String[] resultData);

    void fireError(int errorCode, String errorMessage);

    /**
     * The handler answers through the accept array, which the caller reads after the call returns.
     */
    void fireTLSCertValidate(String serverHost, String certificate, boolean[] accept);

    void fireTLSPSK(String hint, String identity);

    void fireTLSEstablished(String version, String cipherSuite, String curveType, byte[] keyExchange, boolean[] bulkCipher);

    void fireTLSShutdown(String connectionId);

    void fireTLSHandshake(String sessionId, boolean[] haveIt);

}
