package obnorix;

import java.util.EventObject;

/**
 * Package-private constructor; it reaches listeners through the TLSCertValidate callback.
 */
public class PdfsignerTLSCertValidateEvent extends EventObject {
  public String serverHost;
  public String serverIP;
  public boolean accept;

  PdfsignerTLSCertValidateEvent(Object source) {
    super(source);
  }
}
