package obnorix;

import java.util.EventObject;

/**
 * Result of a signature validation. The fields start null or 0 until filled.
 */
public class SamlreaderSignatureValidatedEvent extends EventObject{

  /**
  * The IssuerRDN property of the validation result.
  */
  public String issuerRDN = null;
  /**
  * The SerialNumber property of the validation result.
  */
  public byte[] serialNumber = null;
  /**
  * The SubjectKeyID property of the validation result.
  */
  public byte[] subjectKeyID = null;
  /**
  * The result of signature validation.
  */
  public int validationResult = 0;

  
  /**
   * Package-private, so only this package creates these events.
   */
  SamlreaderSignatureValidatedEvent(Object source)
  {  super(source);
  }
}
