package obnorix;

import java.util.EventObject;

/**
 * Created only inside obnorix; it reaches listeners through timestampRequest.
 */
public class PdfsignerTimestampRequestEvent extends EventObject {
  public String TSA;
  public String timestampRequest;
  public String timestampResponse;
  public boolean suppressDefault;

  PdfsignerTimestampRequestEvent(Object source) {
    super(source);
  }
}
