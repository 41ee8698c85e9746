/*
 * Message in; the handler answers through password[0] or refuses through reject[0].
 */
package app.signing;

public interface PasswordRequestListener {
    void firePasswordNeeded(String message, String[] password, boolean[] reject);
}
