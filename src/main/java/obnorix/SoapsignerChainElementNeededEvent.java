package obnorix;

import java.util.EventObject;

/**
 * Signals that a chain element for certRDN and its CA is needed. All fields start at zero or null.
 */
public class SoapsignerChainElementNeededEvent extends EventObject {
  /**
   * Identifies the type of the data being pushed.
   */
  public int kind;
  /**
   * The distinguished name of the certificate.
   */
  public String certRDN;
  /**
   * The distinguished name of the CA certificate.
   */
  public String CACertRDN;


  SoapsignerChainElementNeededEvent(Object source) {
    super(source);
    kind = 0;
    certRDN = null;
    CACertRDN = null;
  }

}
