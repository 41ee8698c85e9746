package app.signing;

/**
 * Callbacks for an SSH client, covering authentication, key checks and file operations.
 */
public interface SshClientEvents {

    void fireBanner(byte[] text, byte[] language);

    void fireAuthAttempt(int authType);

    void fireAuthSucceeded();

    void fireAuthFailed(int authType);

    void fireDisconnect(int closeReason);

    void fireError(int errorCode, String description);

    void fireFileOperationResult(int operation, String remotePath, String localPath, int errorCode, String comment, boolean[] shouldCancel);

    void fireListEntry(String filename);

    /**
     * The handler fills password and cancel to answer the password change prompt.
     */
    void firePasswordChangeRequest(String prompt, String[] password, boolean[] cancel);

    void fireProgress(long total, long current, boolean[] stopTransfer);

    void fireFileOperation(int operation, String remotePath, String localPath, boolean[] shouldSkip, boolean[] shouldCancel);

    /**
     * Setting skipPrivateKey to true aborts the wait for a private key.
     */
    void firePrivateKeyNeeded(boolean[] skipPrivateKey);

    /**
     * The action array returns the handler's choice.
     */
    void fireUnknownKeyReceived(String algorithm, int bits, String fingerprintSHA256, int[] action);

    void fireKnownKeyReceived(String algorithm, int bits, String fingerprintSHA256);

}
