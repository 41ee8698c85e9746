/*
 * TLS client-certificate request event carrying the host and a CA names string.
 */
package obnorix;

import java.util.EventObject;

public class SoapsignerTLSCertNeededEvent extends EventObject {
  public String host = null;
  public String CANames = null;
  SoapsignerTLSCertNeededEvent(Object source) {
    super(source);
  }
}
