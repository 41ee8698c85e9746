package obnorix;

import java.util.EventObject;

// Information for the user about the timestamp that is about to be validated.
public class OfficesignerTimestampFoundEvent extends EventObject {

  /**
   * The 0-based index of the signature.
   *
   * @default: 0
   */
  public int index = 0;
  /**
   * Timestamp certificate issuer's RDN
   */
  public String issuerRDN = null;
  /**
   * Timestamp certificate's serial number.
   */
  public byte[] serialNumber = null;
  /**
   * Timestamp certificate's subject key id (SKI).
   */
  public byte[] subjectKeyID = null;
  /**
   * Indicates whether the timestamp certificate was found.
   *
   * @default: False
   */
  public boolean certFound = false;
  /**
   * Instructs the component to validate/verify the timestamp.
   *
   * @default: False
   */
  public boolean validateTimestamp = false;
  /**
   * Instructs the component to validate the timestamp certificate.
   *
   * @default: False
   */
  public boolean validateChain = false;

  /**
   * Both validation flags default to false, so nothing is validated unless the handler opts in.
   */
  OfficesignerTimestampFoundEvent(Object obj) {
    super(obj);
  }
}
