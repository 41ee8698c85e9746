/*
 * Event carrying a reference index and URI, both filled in by Soapquicksigner.fireResolveReference
 * before the listener runs.
 */
package obnorix;

import java.util.EventObject;

public class SoapquicksignerResolveReferenceEvent extends EventObject {
  /**
   * The reference index.
   */
  public int referenceIndex;
  /**
   * The reference URI.
   */
  public String URI;


  SoapquicksignerResolveReferenceEvent(Object source) {
    super(source);
    referenceIndex = 0;
    URI = null;
  }

}
