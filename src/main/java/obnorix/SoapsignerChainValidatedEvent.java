/*
 * Event payload for a validated chain: position index, subject RDN and two integer result fields,
 * all public and mutable.
 */
package obnorix;

import java.util.EventObject;

public class SoapsignerChainValidatedEvent extends EventObject {
  public int index = 0;
  public String subjectRDN = null;
  public int validationResult = 0;
  public int validationDetails = 0;
  SoapsignerChainValidatedEvent(Object source) {
    super(source);
  }
}
