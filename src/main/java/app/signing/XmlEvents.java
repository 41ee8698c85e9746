package app.signing;

/**
 * XML formatting callbacks plus reference resolution, external signing and error reporting.
 */
public interface XmlEvents {

    void fireFormatElement(String[] xmlNodes, String[] code, int version, String name, boolean active);

    void fireFormatText(String[] xmlNodes, int user, int domain, String password);

    void fireResolveReference(int id, String reference);

    void fireExternalSign(String hashAlgorithm, String middleware, String endpoint, String resultCode, String[] resultData);

    void fireError(int errorCode, String errorMessage);

    void fireNotification(String eventType, String details);

}
