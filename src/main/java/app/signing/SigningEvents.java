package app.signing;

/**
 * Document events extended with formatting, external signing and timestamp hooks.
 */
public interface SigningEvents extends DocumentEvents, XmlEvents {

    void fireFormatText(String[] xmlNodes, int user, int domain, String password);

    void fireFormatElement(String[] xmlNodes, String[] code, int version, String name, boolean active);

    void fireExternalSign(String hashAlgorithm, String middleware, String endpoint, String resultCode, String[] resultData);

    void fireTimestampRequest(String server, String username, String[] password, boolean[] ok);

}
