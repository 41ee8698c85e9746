/*
 * Signature-validated event with the same signer identification fields as the found event, plus an
 * integer validation result.
 */
package obnorix;

import java.util.EventObject;

public class SoapsignerSignatureValidatedEvent extends EventObject {
  public int index = 0;
  public String issuerRDN = null;
  public byte[] serialNumber = null;
  public byte[] subjectKeyID = null;
  public int validationResult = 0;
  SoapsignerSignatureValidatedEvent(Object source) {
    super(source);
  }
}
