package app.signing;

/**
 * Password is returned through password[0]; reject[0] declines instead.
 */
public interface ExternalSignPasswordListener {
    void fireExternalSign(String command, String message, String extra, String stage, String[] params);
    void firePasswordNeeded(String[] password, boolean[] reject);
}
