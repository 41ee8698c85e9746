/*
 * Event object reporting one chain-validation progress step: an event kind, certificate and issuer
 * names and an integer action, all starting at null or zero.
 */
package obnorix;

import java.util.EventObject;

public class PdfverifierChainValidationProgressEvent extends EventObject {
  public String eventKind;
  public String certRDN;
  public String CACertRDN;
  public int action;

  PdfverifierChainValidationProgressEvent(Object source) {
    super(source);
    eventKind = null;
    certRDN = null;
    CACertRDN = null;
    action = 0;
  }
}
