/*
 * Event reporting a validated signature, with its index, the signer's identifiers and the core's
 * integer validationResult.
 */
package obnorix;

import java.util.EventObject;

public class XmlverifierSignatureValidatedEvent extends EventObject {
    public int sigIndex = 0;
    public String issuerRDN = null;
    public byte[] serialNumber = null;
    public byte[] subjectKeyID = null;
    public int validationResult = 0;

    XmlverifierSignatureValidatedEvent(Object source) {
        super(source);
    }
}
