package obnorix;

import java.util.EventObject;

/**
 * Only obnorix code constructs it; listeners receive it in chainElementDownload.
 */
public class PdfsignerChainElementDownloadEvent extends EventObject {
  public int kind;
  public String certRDN;
  public String CACertRDN;
  public String location;
  public int action;

  PdfsignerChainElementDownloadEvent(Object source) {
    super(source);
  }
}
