/*
 * Event carrying a connection ID with identity, PSK and ciphersuite strings, each null until
 * assigned.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverTLSPSKEvent extends EventObject {
  public long connectionID = 0;
  public String identity = null;
  public String PSK = null;
  public String ciphersuite = null;
  HttpserverTLSPSKEvent(Object source) {
    super(source);
  }
}
