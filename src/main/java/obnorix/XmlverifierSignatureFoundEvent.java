/*
 * Event raised when a signature is found. validateSignature and validateChain start from the
 * core's values and are copied back after the handler runs, so the handler can change either.
 */
package obnorix;

import java.util.EventObject;

public class XmlverifierSignatureFoundEvent extends EventObject {
    public int index = 0;
    public String issuerRDN = null;
    public byte[] serialNumber = null;
    public byte[] subjectKeyID = null;
    public boolean certFound = false;
    public boolean validateSignature = false;
    public boolean validateChain = false;

    XmlverifierSignatureFoundEvent(Object source) {
        super(source);
    }
}
