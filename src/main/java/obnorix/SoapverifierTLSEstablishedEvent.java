/*
 * Verifier TLS-established event: host, version, cipher suite, connection id bytes and an abort
 * flag, false by default.
 */
package obnorix;

import java.util.EventObject;

public class SoapverifierTLSEstablishedEvent extends EventObject {
  public String host = null;
  public String version = null;
  public String ciphersuite = null;
  public byte[] connectionId = null;
  public boolean abort = false;
  SoapverifierTLSEstablishedEvent(Object source) {
    super(source);
  }
}
