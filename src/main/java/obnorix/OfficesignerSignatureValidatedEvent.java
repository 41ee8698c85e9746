package obnorix;

import java.util.EventObject;

// Fires when validation of a signature is complete.
public class OfficesignerSignatureValidatedEvent extends EventObject {

  /**
   * The 0-based index of the signature.
   *
   * @default: 0
   */
  public int index = 0;
  /**
   * The RDN of the certificate issuer.
   */
  public String issuerRDN = null;
  /**
   * The serial number of the certificate used for signing.
   */
  public byte[] serialNumber = null;
  /**
   * The subject key identifier of the signing certificate.
   */
  public byte[] subjectKeyID = null;
  /**
   * The result of validating the signature.
   *
   * @default: 0
   */
  public int validationResult = 0;

  /**
   * index is 0-based; serialNumber and subjectKeyID are byte arrays that may be null.
   */
  OfficesignerSignatureValidatedEvent(Object obj) {
    super(obj);
  }
}
