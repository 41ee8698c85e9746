/*
 * Callback contract for loading, encrypting, signing and checking PDF documents, including chain
 * building, TLS and timestamp traffic. Signature, timestamp and chain validated events carry the
 * signature index, so a handler can match them to one signature. Answers go back through
 * one-element arrays: cancel on load, skipThis on encryption, validate slots on found events,
 * action slots for chain elements, and slots for the external signature and the timestamp
 * response.
 */
package app.signing;

public interface PdfEventListener {
    void fireChainElementDownload(int kind, String certRDN, String caCertRDN, String url, int[] action);
    void fireChainElementNeeded(int kind, String certRDN, String caCertRDN);
    /**
     * Takes index, subject RDN, validation result and details, unlike the CMS form, which takes message and ids.
     */
    void fireChainValidated(int index, String subjectRDN, int validationResult, int validationDetails);
    void fireChainValidationProgress(String eventKind, String certRDN, String caCertRDN, int[] action);
    void fireDocumentLoaded(boolean[] cancel);
    /**
     * certUsed and needCredential describe the entry; setting skipThis[0] passes over it.
     */
    void fireEncrypted(boolean certUsed, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean needCredential, boolean[] skipThis);
    void fireError(int errorCode, String description);
    void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData);
    void fireNotification(String eventID, String eventParam);
    /**
     * AddAnother and resetAnother are both out-slots, set before a widget is drawn.
     */
    void firePreRenderWidget(boolean[] addAnother, boolean[] resetAnother);
    void fireSignatureFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain);
    void fireSignatureValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult);
    void fireTLSCertNeeded(String host, String caNames);
    void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept);
    void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort);
    void fireTLSHandshake(String host, boolean[] abort);
    void fireTLSShutdown(String host);
    void fireTimestampFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain);
    /**
     * The handler may fill timestampResponse[0] and set suppressDefault[0], both single slots the
     * caller reads after the call.
     */
    void fireTimestampRequest(String tsa, String timestampRequest, String[] timestampResponse, boolean[] suppressDefault);
    /**
     * Time and the three ints give the timestamp outcome for the signature at index.
     */
    void fireTimestampValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails);
}
