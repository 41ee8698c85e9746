package obnorix;

import java.util.EventObject;

// Fires when the next chain element needs to be downloaded or otherwise fetched.
public class OfficesignerChainElementNeededEvent extends EventObject {

  /**
   * Kind of the chain element being requested.
   *
   * @default: 0
   */
  public int kind = 0;
  /**
   * RDN of the chain element being requested.
   */
  public String certRDN = null;
  /**
   * RDN of the parent element.
   */
  public String CACertRDN = null;

  /**
   * Package-private constructor; kind defaults to 0 and both RDN fields to null until filled.
   */
  OfficesignerChainElementNeededEvent(Object obj) {
    super(obj);
  }
}
