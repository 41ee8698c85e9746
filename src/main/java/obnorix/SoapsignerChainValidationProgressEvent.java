/*
 * Event payload for chain-validation progress, holding an event kind string, certificate and CA
 * certificate RDNs, and an integer action field.
 */
package obnorix;

import java.util.EventObject;

public class SoapsignerChainValidationProgressEvent extends EventObject {
  public String eventKind = null;
  public String certRDN = null;
  public String CACertRDN = null;
  public int action = 0;
  SoapsignerChainValidationProgressEvent(Object source) {
    super(source);
  }
}
