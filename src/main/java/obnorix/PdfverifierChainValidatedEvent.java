/*
 * Event object holding one chain-validation result: an index, a subject name and two integer
 * codes, all public and starting at zero or null.
 */
package obnorix;

import java.util.EventObject;

public class PdfverifierChainValidatedEvent extends EventObject {
  public int index;
  public String subjectRDN;
  public int validationResult;
  public int validationDetails;

  PdfverifierChainValidatedEvent(Object source) {
    super(source);
    index = 0;
    subjectRDN = null;
    validationResult = 0;
    validationDetails = 0;
  }
}
