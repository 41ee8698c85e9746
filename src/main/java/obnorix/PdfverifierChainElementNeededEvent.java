package obnorix;

import java.util.EventObject;

/**
 * The constructor is package-private, so only obnorix package code creates these.
 */
public class PdfverifierChainElementNeededEvent extends EventObject {
  public int kind;
  public String certRDN;
  public String CACertRDN;

  PdfverifierChainElementNeededEvent(Object source) {
    super(source);
  }
}
