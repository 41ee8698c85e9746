package obnorix;

import java.util.EventObject;

/**
 * Package-private constructor, so instances come only from code in the obnorix package.
 */
public class PdfverifierChainElementDownloadEvent extends EventObject {
  public int kind;
  public String certRDN;
  public String CACertRDN;
  public String location;
  public int action;

  PdfverifierChainElementDownloadEvent(Object source) {
    super(source);
  }
}
