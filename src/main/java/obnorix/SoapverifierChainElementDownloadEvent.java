/*
 * Chain-element download event: integer kind, certificate and CA certificate RDNs, a location
 * string and an integer action.
 */
package obnorix;

import java.util.EventObject;

public class SoapverifierChainElementDownloadEvent extends EventObject {
  public int kind = 0;
  public String certRDN = null;
  public String CACertRDN = null;
  public String location = null;
  public int action = 0;
  SoapverifierChainElementDownloadEvent(Object source) {
    super(source);
  }
}
