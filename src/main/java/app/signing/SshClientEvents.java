package app.signing;

/**
 * Callbacks for an SSH client, covering authentication, key checks and file operations.
 */
public interface SshClientEvents {

    void fireBanner(byte[] banner, byte[] language);

    void fireAuthAttempt(int methodName);

    void fireAuthSucceeded();

    void fireAuthFailed(int reason);

    void fireDisconnect(int reason);

    void fireError(int errorCode, String errorMessage);

    void fireFileOperationResult(int totalBytes, String operationName, String version, int position, String key, boolean[] updatePublicKey);

    void fireListEntry(String entry);

    /**
     * The handler fills passwordText and the flag arrays to answer the password change prompt.
     */
    void firePasswordChangeRequest(String user, String[] passwordText, boolean[] oldPassword);

    void fireProgress(long maxPasswordAge, long minPasswordAge, boolean[] requireOldPassword);

    void fireFileOperation(int oldData, String oldPassword, String newPassword, boolean[] maySkipOldPasswordCheck, boolean[] passwordChanged);

    /**
     * Setting cancel to true aborts the wait for a private key.
     */
    void firePrivateKeyNeeded(boolean[] cancel);

    /**
     * The updateCount array returns a count chosen by the handler.
     */
    void fireUnknownKeyReceived(String oldPasswordText, int previousUpdateCount, String codes, int[] updateCount);

    void fireKnownKeyReceived(String key, int type, String fingerprint);

}
