/*
 * Mail client callbacks for authentication, command and reply traffic, mailbox status, progress
 * and the TLS session. Only progress and the TLS validate, established and handshake calls carry
 * boolean slots for an answer; the command, reply and status calls are notifications.
 */
package app.signing;

public interface MailEventListener {
    void fireBeforeAuth();
    void fireCommand(String command);
    void fireCommandData(String command, String extra);
    void fireCommandReply(String command, String message);
    void fireCommandReplyData(String command, String extra);
    void fireError(int errorCode, String message);
    void fireMailboxStatus(String command, int message, int index, int stage, int mode, int extra);
    void fireNotification(String status, String detail);
    void fireProgress(long current, long total, boolean[] reject);
    void fireTLSCertValidate(String certificate, String message, boolean[] reject);
    void fireTLSEstablished(String version, String cipher, String info, byte[] details, boolean[] accept);
    void fireTLSHandshake(String reserved, boolean[] accept);
    void fireTLSPSK(String identity, String key);
    void fireTLSShutdown(String reason);
}
