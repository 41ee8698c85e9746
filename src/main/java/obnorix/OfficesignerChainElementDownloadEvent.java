package obnorix;

import java.util.EventObject;

// Fires with every certificate or CRL being downloaded over the network.
public class OfficesignerChainElementDownloadEvent extends EventObject {

  /**
   * Kind of the element being downloaded.
   *
   * @default: 0
   */
  public int kind = 0;
  /**
   * RDN of the certificate being downloaded.
   */
  public String certRDN = null;
  /**
   * RDN of the parent certificate.
   */
  public String CACertRDN = null;
  /**
   * Location of the element.
   */
  public String location = null;
  /**
   * Download operation result.
   *
   * @default: 0
   */
  public int action = 0;

  /**
   * Constructed only inside this package; kind and action default to 0 until the firing code fills
   * them.
   */
  OfficesignerChainElementDownloadEvent(Object obj) {
    super(obj);
  }
}
