/*
 * Event object with a signature's index, issuer name, serial number, key ID and integer validation
 * result, all starting at zero or null.
 */
package obnorix;

import java.util.EventObject;

public class PdfverifierSignatureValidatedEvent extends EventObject {
  public int index;
  public String issuerRDN;
  public byte[] serialNumber;
  public byte[] subjectKeyID;
  public int validationResult;

  PdfverifierSignatureValidatedEvent(Object source) {
    super(source);
    index = 0;
    issuerRDN = null;
    serialNumber = null;
    subjectKeyID = null;
    validationResult = 0;
  }
}
