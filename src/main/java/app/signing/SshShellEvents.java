package app.signing;

/**
 * Callbacks for an SSH shell session, reported from connect through command completion.
 */
public interface SshShellEvents {

    void fireConnect();

    void fireDisconnect(int reason);

    void fireBanner(byte[] banner, byte[] language);

    void fireAuthAttempt(int methodName);

    void fireAuthSucceeded();

    void fireAuthFailed(int reason);

    void fireCommandStart(String commandText);

    void fireCommandCompleted(String command, int exitCode, String stdOut, String stdErr);

    void fireDataReceived(int channelId, int length, int offset);

    void fireDataSent(int channelId, int length);

    void fireError(int errorCode, String errorMessage);

    void firePasswordChangeRequest(String language, String[] serviceName, boolean[] isPartial);

    /**
     * Setting cancel to true aborts the request for a private key.
     */
    void firePrivateKeyNeeded(boolean[] cancel);

    void fireUnknownKeyReceived(String clientName, int port, String userName, int[] hostKey);

    void fireKnownKeyReceived(String key, int type, String fingerprint);

}
