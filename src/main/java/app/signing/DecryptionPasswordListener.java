package app.signing;

/**
 * Reject[0] declines to give a decryption password.
 */
public interface DecryptionPasswordListener {
    void fireDecryptionPasswordNeeded(boolean[] reject);
    void fireNotification(String status, String detail);
}
