package obnorix;

import java.util.EventObject;

/**
 * Package-private constructor: only obnorix code creates it, and listeners receive it in
 * timestampValidated.
 */
public class PdfsignerTimestampValidatedEvent extends EventObject {
  public int index;
  public String issuerRDN;
  public byte[] serialNumber;
  public byte[] subjectKeyID;
  public String time;
  public int validationResult;
  public int chainValidationResult;
  public int chainValidationDetails;

  PdfsignerTimestampValidatedEvent(Object source) {
    super(source);
  }
}
