/*
 * Chain-element store event holding an integer kind, the element body as bytes, and a URI.
 */
package obnorix;

import java.util.EventObject;

public class SoapverifierChainElementStoreEvent extends EventObject {
  public int kind = 0;
  public byte[] body = null;
  public String URI = null;
  SoapverifierChainElementStoreEvent(Object source) {
    super(source);
  }
}
