package obnorix;

import java.util.EventObject;

// Fires to indicate progress on the various stages of the chain validation process.
public class OfficesignerChainValidationProgressEvent extends EventObject {

  /**
   * The kind of event that occurred.
   */
  public String eventKind = null;
  /**
   * RDN of the end-user certificate for which certificate validation is performed.
   */
  public String certRDN = null;
  /**
   * RDN of the CA certificate that is currently under check.
   */
  public String CACertRDN = null;
  /**
   * What the next action should be.
   *
   * @default: 0
   */
  public int action = 0;

  /**
   * Handlers may change action to steer validation; it starts at 0.
   */
  OfficesignerChainValidationProgressEvent(Object obj) {
    super(obj);
  }
}
