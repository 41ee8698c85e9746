/*
 * Verifier timestamp-validated event: index, issuer RDN, serial and key ID bytes, a time string,
 * and integer codes for the timestamp and for its chain result and details.
 */
package obnorix;

import java.util.EventObject;

public class SoapverifierTimestampValidatedEvent extends EventObject {
  public int index = 0;
  public String issuerRDN = null;
  public byte[] serialNumber = null;
  public byte[] subjectKeyID = null;
  public String time = null;
  public int validationResult = 0;
  public int chainValidationResult = 0;
  public int chainValidationDetails = 0;
  SoapverifierTimestampValidatedEvent(Object source) {
    super(source);
  }
}
