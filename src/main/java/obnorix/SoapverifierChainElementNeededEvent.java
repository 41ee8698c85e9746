/*
 * Chain-element-needed event naming the element kind plus the certificate and CA certificate RDNs.
 */
package obnorix;

import java.util.EventObject;

public class SoapverifierChainElementNeededEvent extends EventObject {
  public int kind = 0;
  public String certRDN = null;
  public String CACertRDN = null;
  SoapverifierChainElementNeededEvent(Object source) {
    super(source);
  }
}
