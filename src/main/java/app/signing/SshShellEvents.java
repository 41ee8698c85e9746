/*
 * Callbacks for an interactive remote shell session: connect and disconnect, banner,
 * authentication stages, each command's start and completion with exit status, data counts,
 * errors, password change, private key and host key prompts.
 */
package app.signing;

public interface SshShellEvents {

    void fireConnect();

    void fireDisconnect(int reason);

    void fireBanner(byte[] text, byte[] language);

    void fireAuthAttempt(int authType);

    void fireAuthSucceeded();

    void fireAuthFailed(int authenticationType);

    void fireCommandStart(String command);

    void fireCommandCompleted(String command, int exitStatus, String exitMessage, String exitSignal);

    void fireDataReceived(int channel, int bytesReceived, int totalBytesPending);

    void fireDataSent(int bytesSent, int bytesPending);

    void fireError(int errorCode, String errorMessage);

    /**
     * newPassword and cancel are arrays the handler can write into for the caller.
     */
    void firePasswordChangeRequest(String message, String[] newPassword, boolean[] cancel);

    /**
     * Setting skip to true aborts the request for a private key.
     */
    void firePrivateKeyNeeded(boolean[] skip);

    /**
     * action returns the handler's decision about an unknown key to the caller.
     */
    void fireUnknownKeyReceived(String algorithm, int bits, String fingerprint, int[] action);

    void fireKnownKeyReceived(String algorithm, int bits, String fingerprint);

}
