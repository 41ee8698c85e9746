/*
 * Asks for a password: the handler fills password[0] or sets reject[0].
 */
package app.signing;

public interface PasswordNeededListener {
    void firePasswordNeeded(String message, String[] password, boolean[] reject);
}
