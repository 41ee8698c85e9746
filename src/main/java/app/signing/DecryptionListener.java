package app.signing;

/**
 * Decryption callbacks; the found event lets the handler accept or reject.
 */
public interface DecryptionListener {
    void fireChainValidated(String message, int timestamp, int id);
    void fireDecryptionInfoNeeded(String command, byte[] document, byte[] content);
    void fireSignatureFound(String command, byte[] document, byte[] content, boolean auto, boolean[] accept, boolean[] reject);
    void fireSignatureValidated(String command, byte[] document, byte[] content, int status);
}
