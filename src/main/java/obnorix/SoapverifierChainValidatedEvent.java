/*
 * Verifier counterpart of the chain-validated event, with the same fields: index, subject RDN,
 * result code and details code.
 */
package obnorix;

import java.util.EventObject;

public class SoapverifierChainValidatedEvent extends EventObject {
  public int index = 0;
  public String subjectRDN = null;
  public int validationResult = 0;
  public int validationDetails = 0;
  SoapverifierChainValidatedEvent(Object source) {
    super(source);
  }
}
