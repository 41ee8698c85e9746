/*
 * Verifier reference-resolution request identifying the reference by its index and its URI string.
 */
package obnorix;

import java.util.EventObject;

public class SoapverifierResolveReferenceEvent extends EventObject {
  public int referenceIndex = 0;
  public String URI = null;
  SoapverifierResolveReferenceEvent(Object source) {
    super(source);
  }
}
