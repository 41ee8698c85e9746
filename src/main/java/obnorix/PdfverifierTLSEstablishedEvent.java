/*
 * Event object describing a TLS session by host, version, cipher suite and connection ID. It also
 * has a public abort flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class PdfverifierTLSEstablishedEvent extends EventObject {
  public String host;
  public String version;
  public String ciphersuite;
  public byte[] connectionId;
  public boolean abort;

  PdfverifierTLSEstablishedEvent(Object source) {
    super(source);
    host = null;
    version = null;
    ciphersuite = null;
    connectionId = null;
    abort = false;
  }
}
