package obnorix;

import java.util.EventObject;

/**
 * Only obnorix code constructs it; listeners receive it through the timestampFound callback.
 */
public class PdfsignerTimestampFoundEvent extends EventObject {
  public int index;
  public String issuerRDN;
  public byte[] serialNumber;
  public byte[] subjectKeyID;
  public boolean certFound;
  public boolean validateTimestamp;
  public boolean validateChain;

  PdfsignerTimestampFoundEvent(Object source) {
    super(source);
  }
}
