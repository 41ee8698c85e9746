/*
 * Event object with a timestamp's index, its certificate identifiers and a time string. It also
 * has three integer codes, one for the timestamp's own validation and two for its chain. All
 * fields start at zero or null.
 */
package obnorix;

import java.util.EventObject;

public class PdfverifierTimestampValidatedEvent extends EventObject {
  public int index;
  public String issuerRDN;
  public byte[] serialNumber;
  public byte[] subjectKeyID;
  public String time;
  public int validationResult;
  public int chainValidationResult;
  public int chainValidationDetails;

  PdfverifierTimestampValidatedEvent(Object source) {
    super(source);
    index = 0;
    issuerRDN = null;
    serialNumber = null;
    subjectKeyID = null;
    time = null;
    validationResult = 0;
    chainValidationResult = 0;
    chainValidationDetails = 0;
  }
}
