/*
 * TLS shutdown event carrying only the host name.
 */
package obnorix;

import java.util.EventObject;

public class SoapsignerTLSShutdownEvent extends EventObject {
  public String host = null;
  SoapsignerTLSShutdownEvent(Object source) {
    super(source);
  }
}
