/*
 * Callbacks for formatting elements and text, resolving references, external signing, errors and
 * notifications; SigningEvents inherits all six.
 */
package app.signing;

public interface XmlEvents {

    void fireFormatElement(String[] startTagWhitespace, String[] endTagWhitespace, int level, String path, boolean hasChildElements);

    void fireFormatText(String[] text, int textType, int level, String path);

    void fireResolveReference(int referenceIndex, String URI);

    /**
     * signedData is the out-array that carries the signing result back.
     */
    void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData);

    void fireError(int errorCode, String description);

    void fireNotification(String eventID, String eventParam);

}
