/*
 * Reference-resolution request naming a reference by its index and its URI.
 */
package obnorix;

import java.util.EventObject;

public class SoapsignerResolveReferenceEvent extends EventObject {
  public int referenceIndex = 0;
  public String URI = null;
  SoapsignerResolveReferenceEvent(Object source) {
    super(source);
  }
}
