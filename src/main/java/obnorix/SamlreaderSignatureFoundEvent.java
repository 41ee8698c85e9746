package obnorix;

import java.util.EventObject;

/**
 * Fires before a signature is checked. The handler may change validateSignature and validateChain;
 * their values after the handler runs decide what gets validated.
 */
public class SamlreaderSignatureFoundEvent extends EventObject {
  /**
   Contains RDN of the certificate issuer (certificate authority).
  */
  public String issuerRDN;

  /**
   Contains the serial number of the certificate.
  */
  public byte[] serialNumber;

  /**
   Contains the subject key identifier of the certificate.
  */
  public byte[] subjectKeyID;

  /**
   Indicates whether the signing certificate was found.
  */
  public boolean certFound;

  /**
   Specifies whether the signature is to be validated.
  */
  public boolean validateSignature;

  /**
   Specifies whether the certificate chain is to be validated.
  */
  public boolean validateChain;

  /**
   * Creates a new instance of SamlreaderSignatureFoundEvent.
   */
  SamlreaderSignatureFoundEvent(Object source) {
    super(source);
    
    issuerRDN = null;
    serialNumber = null;
    subjectKeyID = null;
    // These defaults are always overwritten with the component's values before the listener sees
    // the event.
    certFound = false;
    // Defaults to false here, but the component's requested values are copied in before dispatch.
    validateSignature = false;
    validateChain = false;
  }
}
