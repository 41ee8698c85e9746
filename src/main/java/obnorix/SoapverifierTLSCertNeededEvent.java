/*
 * Verifier TLS certificate-needed event with host and CA names strings.
 */
package obnorix;

import java.util.EventObject;

public class SoapverifierTLSCertNeededEvent extends EventObject {
  public String host = null;
  public String CANames = null;
  SoapverifierTLSCertNeededEvent(Object source) {
    super(source);
  }
}
