package obnorix;

import java.util.EventObject;

/**
 * Pdfdecryptor Encrypted Event Details.
 */
public class PdfdecryptorEncryptedEvent extends EventObject {

  /**
  A bool value that tells the application if a certificate is required to decrypt the document.
  
  */
  public boolean certUsed = false;

  /**
  A string value that has the IssuerRDN for the certificate.
  
  */
  public String issuerRDN = null;

  /**
  The serial number of the certificate.
  
  */
  public byte[] serialNumber = null;

  /**
  The subject key identifier of the certificate.
  
  */
  public byte[] subjectKeyID = null;

  /**
  A boolean value that tells if the credential's needed.
  
  */
  public boolean needCredential = false;

  /**
  Set SkipThis to true to exclude the current document from decryption.
  
  <p><b>Note:</b> This parameter is passed by reference, so any changes to the value will be reflected in the calling method.</p>
  */
  public boolean skipThis = false;

  /**
   * Instances are created only within this package; the decryptor copies skipThis back after the
   * handler returns.
   */
  PdfdecryptorEncryptedEvent(Object source) {
        super(source);
   }
}
