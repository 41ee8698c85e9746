/*
 * Verifier TLS shutdown event holding only the host string.
 */
package obnorix;

import java.util.EventObject;

public class SoapverifierTLSShutdownEvent extends EventObject {
  public String host = null;
  SoapverifierTLSShutdownEvent(Object source) {
    super(source);
  }
}
