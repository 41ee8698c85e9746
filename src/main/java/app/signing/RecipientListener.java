/*
 * One notification with two byte arrays and an auto flag, and no answer slot.
 */
package app.signing;

public interface RecipientListener {
    void fireRecipientFound(String command, byte[] document, byte[] content, boolean auto);
}
