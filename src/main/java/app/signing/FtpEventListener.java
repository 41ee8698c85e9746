/*
 * FTP client callbacks for control channel traffic, list entries, text data lines, file
 * operations, progress and the TLS session. Handlers answer through one-element boolean arrays;
 * fireFileOperation offers both proceed and reject slots, while its Result counterpart adds status
 * code and text and keeps only reject.
 */
package app.signing;

public interface FtpEventListener {
    void fireControlReceive(String data);
    void fireControlSend(String data);
    void fireError(int id, String message);
    void fireExternalSign(String command, String message, String extra, String stage, String[] params);
    void fireFileOperation(int index, String command, String mode, boolean[] proceed, boolean[] reject);
    void fireFileOperationResult(int index, String command, String mode, int statusCode, String statusText, boolean[] reject);
    void fireListEntry(String data);
    void fireProgress(long current, long total, boolean[] reject);
    void fireTLSCertValidate(String certificate, String message, boolean[] reject);
    void fireTLSEstablished(String version, String cipher, String info, byte[] details, boolean[] accept);
    void fireTLSHandshake(String reserved, boolean[] accept);
    void fireTLSPSK(String identity, String key);
    void fireTLSShutdown(String reason);
    void fireTextDataLine(String data);
}
