/*
 * Callback contract for an FTP server: accepted connections, login, commands, directory and file
 * operations, transfers and replies. Every method but fireAccept, fireError and fireNotification
 * takes the connection id first, so one handler can serve many sessions. The handler answers
 * through one-element arrays: boolean reject or accept slots, int args or method slots, and String
 * message slots.
 */
package app.signing;

public interface FtpServerEventListener {
    /**
     * Carries no connection id, only host and port; accept[0] holds the handler's decision.
     */
    void fireAccept(String hostname, int port, boolean[] accept);
    void fireAfterChangeDirectory(long connectionId, String command, int[] args);
    void fireAfterCreateDirectory(long connectionId, String command, int[] args);
    void fireAfterRemoveDirectory(long connectionId, String command, int[] args);
    void fireAfterRemoveFile(long connectionId, String command, int[] args);
    void fireAfterRenameFile(long connectionId, String command, String mode, int[] args);
    void fireAfterRequestAttributes(long connectionId, String command, int[] args);
    void fireAuthAttempt(long connectionId, String command, String mode, boolean[] reject);
    void fireBeforeChangeDirectory(long connectionId, String command, int[] args);
    void fireBeforeCreateDirectory(long connectionId, String command, int[] args);
    /**
     * The download and upload calls pass a long position that the directory calls lack; upload
     * also adds a boolean mode.
     */
    void fireBeforeDownloadFile(long connectionId, String command, long position, int[] args);
    void fireBeforeFind(long connectionId, String command, int[] args);
    void fireBeforeRemoveDirectory(long connectionId, String command, int[] args);
    void fireBeforeRemoveFile(long connectionId, String command, int[] args);
    void fireBeforeRenameFile(long connectionId, String command, String mode, int[] args);
    void fireBeforeRequestAttributes(long connectionId, String command, int[] args);
    /**
     * Unlike the other Before calls, transactionId and message are arrays here, so the handler can
     * rewrite both before the reply goes out.
     */
    void fireBeforeSendReply(long connectionId, int[] transactionId, String[] message, String mode);
    void fireBeforeUploadFile(long connectionId, String command, long position, boolean mode, int[] args);
    /**
     * The plain change, create and remove directory calls and fireFindInit take a String[] message
     * and an int[] method slot instead of a command String and args.
     */
    void fireChangeDirectory(long connectionId, String[] message, int[] method);
    void fireCommandProcessed(long connectionId, String command, String mode, int transactionId);
    void fireCommandReceived(long connectionId, String command, String mode, boolean[] reject);
    void fireConnect(long connectionId, String hostname, int port);
    void fireCreateDirectory(long connectionId, String[] message, int[] method);
    void fireDisconnect(long connectionId);
    void fireDownloadBegin(long connectionId, String command);
    void fireDownloadEnd(long connectionId, String command);
    void fireDownloadFile(long connectionId, String command, long position, int[] args);
    void fireDownloadProgress(long connectionId, String command, long current, long total);
    void fireError(int errorCode, String message);
    void fireExternalSign(long connectionId, String command, String message, String extra, String stage, String[] params);
    /**
     * FindClose, FindNext, WriteFile and TransferCompleted carry only the int[] method slot beyond
     * the id; ReadFile also adds an int mode.
     */
    void fireFindClose(long connectionId, int[] method);
    void fireFindInit(long connectionId, String[] message, int[] method);
    void fireFindNext(long connectionId, int[] method);
    void fireNotification(String status, String detail);
    void fireReadFile(long connectionId, int mode, int[] method);
    void fireRemoveDirectory(long connectionId, String[] message, int[] method);
    void fireRemoveFile(long connectionId, String command, int[] args);
    void fireRenameFile(long connectionId, String command, String mode, int[] args);
    void fireRequestAttributes(long connectionId, String command, int[] args);
    /**
     * Passes only the connection id and a reject slot, with no certificate details.
     */
    void fireTLSCertValidate(long connectionId, boolean[] reject);
    void fireTransferCompleted(long connectionId, int[] method);
    void fireUploadBegin(long connectionId, String command);
    void fireUploadEnd(long connectionId, String command);
    void fireUploadFile(long connectionId, String command, long position, boolean mode, int[] args);
    void fireUploadProgress(long connectionId, String command, long current, long total);
    void fireWriteFile(long connectionId, int[] method);
}
