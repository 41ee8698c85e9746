package app.signing;

/**
 * Archive callbacks; passphrases are returned through passphrase[0].
 */
public interface ArchiveEventListener {
    void fireEncryptionInfo(String keyIDs, boolean integrityProtected, boolean passphraseUsed);
    void fireFileExtractionFinish(String filename, String timestamp);
    void fireFileExtractionStart(String filename, String timestamp, boolean[] skip);
    /**
     * mainKey tells the handler whether the passphrase is for the main key.
     */
    void fireKeyPassphraseNeeded(String keyID, String userID, boolean mainKey, String[] passphrase, boolean[] skip);
    void fireMultipleFilesFound(String tarFilename, boolean[] proceed);
    void firePassphraseNeeded(String[] passphrase, boolean[] skip);
    void fireProgress(long current, long total, boolean[] cancel);
    void fireSigned(String keyIDs, int signatureType);
}
