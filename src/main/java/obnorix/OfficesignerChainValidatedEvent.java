package obnorix;

import java.util.EventObject;

// Fires when validation of a certificate chain is complete.
public class OfficesignerChainValidatedEvent extends EventObject {

  /**
   * The 0-based index of the signature.
   *
   * @default: 0
   */
  public int index = 0;
  /**
   * RDN of the chain element being validated.
   */
  public String subjectRDN = null;
  /**
   * Result of the chain validation.
   *
   * @default: 0
   */
  public int validationResult = 0;
  /**
   * Details on the validation result.
   *
   * @default: 0
   */
  public int validationDetails = 0;

  /**
   * index is 0-based; validationResult and validationDetails default to 0 until set by the firing
   * code.
   */
  OfficesignerChainValidatedEvent(Object obj) {
    super(obj);
  }
}
