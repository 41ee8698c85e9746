package obnorix;

import java.util.EventObject;

/**
 * Only obnorix code constructs it; listeners get it in TLSCertNeeded.
 */
public class PdfsignerTLSCertNeededEvent extends EventObject {
  public String host;
  public String CANames;

  PdfsignerTLSCertNeededEvent(Object source) {
    super(source);
  }
}
