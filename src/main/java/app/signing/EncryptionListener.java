package app.signing;

/**
 * Encrypted events carry a direction flag and an accept slot.
 */
public interface EncryptionListener {
    void fireDocumentLoaded(boolean[] reject);
    void fireEncrypted(boolean direction, String command, byte[] document, byte[] content, boolean auto, boolean[] accept);
    void fireNotification(String status, String detail);
}
