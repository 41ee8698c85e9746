package obnorix;

import java.util.EventObject;

/**
 * Package-private constructor; listeners receive instances through the chainValidated callback.
 */
public class PdfsignerChainValidatedEvent extends EventObject {
  public int index;
  public String subjectRDN;
  public int validationResult;
  public int validationDetails;

  PdfsignerChainValidatedEvent(Object source) {
    super(source);
  }
}
