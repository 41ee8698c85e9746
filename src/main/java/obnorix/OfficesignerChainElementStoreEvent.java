package obnorix;

import java.util.EventObject;

// Fires when the component detects a downloaded certificate, CRL or OCSP.
public class OfficesignerChainElementStoreEvent extends EventObject {

  /**
   * Kind of the downloaded element.
   *
   * @default: 0
   */
  public int kind = 0;
  /**
   * Content of the downloaded element.
   */
  public byte[] body = null;
  /**
   * Original location of the downloaded element.
   */
  public String URI = null;

  /**
   * Constructed only in this package; body may remain null when the event carries no content.
   */
  OfficesignerChainElementStoreEvent(Object obj) {
    super(obj);
  }
}
