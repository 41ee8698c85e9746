/*
 * Verifier chain-validation progress event with a kind string, certificate and CA certificate
 * RDNs, and an integer action.
 */
package obnorix;

import java.util.EventObject;

public class SoapverifierChainValidationProgressEvent extends EventObject {
  public String eventKind = null;
  public String certRDN = null;
  public String CACertRDN = null;
  public int action = 0;
  SoapverifierChainValidationProgressEvent(Object source) {
    super(source);
  }
}
