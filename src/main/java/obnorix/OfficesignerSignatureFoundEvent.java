package obnorix;

import java.util.EventObject;

// Information for the user about the certificate from signature that is about to be validated.
public class OfficesignerSignatureFoundEvent extends EventObject {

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
   * The serial number of the certificate.
   */
  public byte[] serialNumber = null;
  /**
   * The subject key identifier of the signing certificate.
   */
  public byte[] subjectKeyID = null;
  /**
   * Indicates whether the signing certificate was found.
   *
   * @default: False
   */
  public boolean certFound = false;
  /**
   * Tells the component whether the signature needs to be validated.
   *
   * @default: False
   */
  public boolean validateSignature = false;
  /**
   * Tells the component whether the certificate used by the signature needs to be validated.
   *
   * @default: False
   */
  public boolean validateChain = false;

  /**
   * validateSignature and validateChain default to false, so handlers must set them to request
   * validation.
   */
  OfficesignerSignatureFoundEvent(Object obj) {
    super(obj);
  }
}
