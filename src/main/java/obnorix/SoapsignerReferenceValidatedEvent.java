/*
 * Per-reference validation result: index, ID, URI, reference type and a digest validity flag that
 * defaults to false.
 */
package obnorix;

import java.util.EventObject;

public class SoapsignerReferenceValidatedEvent extends EventObject {
  public int referenceIndex = 0;
  public String ID = null;
  public String URI = null;
  public String refType = null;
  public boolean digestValid = false;
  SoapsignerReferenceValidatedEvent(Object source) {
    super(source);
  }
}
