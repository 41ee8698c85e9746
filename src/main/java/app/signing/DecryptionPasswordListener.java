package app.signing;

/**
 * cancel[0] declines to give a decryption password.
 */
public interface DecryptionPasswordListener {
    void fireDecryptionPasswordNeeded(boolean[] cancel);
    void fireNotification(String eventID, String eventParam);
}
