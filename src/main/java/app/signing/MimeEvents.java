/*
 * Extends ValidationEvents with formatting, timestamp request and external signing callbacks; the
 * password and ss arrays let the handler answer.
 */
package app.signing;

public interface MimeEvents extends ValidationEvents {

    void fireFormatElement(String[] hostNames, String[] methods, int statusCode, String test, boolean ss);

    void fireFormatText(String[] settings, int user, int domain, String password);

    void fireTimestampRequest(String server, String username, String[] password, boolean[] ss);

    void fireExternalSign(String hashAlgorithm, String middleware, String endpoint, String resultCode, String[] resultData);

}
