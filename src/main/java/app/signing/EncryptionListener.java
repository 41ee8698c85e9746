package app.signing;

/**
 * Encrypted events carry a certUsed flag and a skipThis slot.
 */
public interface EncryptionListener {
    void fireDocumentLoaded(boolean[] cancel);
    void fireEncrypted(boolean certUsed, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean needCredential, boolean[] skipThis);
    void fireNotification(String eventID, String eventParam);
}
