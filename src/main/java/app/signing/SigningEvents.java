/*
 * Joins DocumentEvents and XmlEvents; fireFormatText, fireFormatElement and fireExternalSign
 * repeat XmlEvents signatures, and fireTimestampRequest is new, answering through responseRef and
 * suppressDefaultResp.
 */
package app.signing;

public interface SigningEvents extends DocumentEvents, XmlEvents {

    void fireFormatText(String[] textRef, int textType, int level, String path);

    void fireFormatElement(String[] startTagWhitespaceRef, String[] endTagWhitespaceRef, int level, String path, boolean hasChildElements);

    void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedDataRef);

    void fireTimestampRequest(String tsa, String timestampRequest, String[] responseRef, boolean[] suppressDefaultResp);

}
