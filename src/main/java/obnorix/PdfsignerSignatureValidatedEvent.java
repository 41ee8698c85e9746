package obnorix;

import java.util.EventObject;

/**
 * Package-private constructor; listeners receive instances through signatureValidated.
 */
public class PdfsignerSignatureValidatedEvent extends EventObject {
  public int index;
  public String issuerRDN;
  public byte[] serialNumber;
  public byte[] subjectKeyID;
  public int validationResult;

  PdfsignerSignatureValidatedEvent(Object source) {
    super(source);
  }
}
