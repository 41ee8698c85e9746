package app.signing;

/**
 * Formatting callbacks only.
 */
public interface TextFormatEvents {

    void fireFormatElement(String[] settings, String[] creds, int port, String server, boolean isAlias);

    void fireFormatText(String[] settings, int user, int domain, String password);

}
