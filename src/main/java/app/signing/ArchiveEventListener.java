package app.signing;

/**
 * Archive callbacks; passphrases are returned through params[0].
 */
public interface ArchiveEventListener {
    void fireEncryptionInfo(String command, boolean direction, boolean auto);
    void fireFileExtractionFinish(String command, String mode);
    void fireFileExtractionStart(String command, String mode, boolean[] reject);
    /**
     * Direction tells the handler which way the key is used.
     */
    void fireKeyPassphraseNeeded(String command, String extra, boolean direction, String[] params, boolean[] reject);
    void fireMultipleFilesFound(String command, boolean[] reject);
    void firePassphraseNeeded(String[] params, boolean[] reject);
    void fireProgress(long current, long total, boolean[] reject);
    void fireSigned(String command, int status);
}
