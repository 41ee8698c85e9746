/*
 * Verifier TLS handshake event with the host and an abort flag initialized to false.
 */
package obnorix;

import java.util.EventObject;

public class SoapverifierTLSHandshakeEvent extends EventObject {
  public String host = null;
  public boolean abort = false;
  SoapverifierTLSHandshakeEvent(Object source) {
    super(source);
  }
}
