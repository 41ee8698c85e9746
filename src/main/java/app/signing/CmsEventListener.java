package app.signing;

/**
 * CMS events without an index; found events carry accept and reject slots.
 */
public interface CmsEventListener {
    void fireRecipientFound(String command, byte[] document, byte[] content, boolean auto);
    void fireSignatureFound(String command, byte[] document, byte[] content, boolean auto, boolean[] accept, boolean[] reject);
    void fireSignatureValidated(String command, byte[] document, byte[] content, int status);
    void fireTimestampFound(String command, byte[] document, byte[] content, boolean auto, boolean[] accept, boolean[] reject);
    void fireTimestampValidated(String command, byte[] document, byte[] content, String message, int timestamp, int id, int globalId);
}
