package obnorix;

import java.util.EventObject;

/**
 * Pdfdecryptor Externaldecrypt Event Details.
 */
public class PdfdecryptorExternalDecryptEvent extends EventObject {

  /**
  The internal reference ID of the current operation.
  
  */
  public String operationId = null;

  /**
  An encryption algorithm to use to decrypt the data.
  
  */
  public String algorithm = null;

  /**
  Additional parameters for the decrypt operation.
  
  */
  public String pars = null;

  /**
  Encrypted data to decrypt.
  
  */
  public String encryptedData = null;

  /**
  The decryption result to pass back.
  
  */
  public String data = null;

  /**
   * Instances are created only within this package. data arrives holding the engine's incoming
   * value, and whatever the handler leaves in it is returned to the engine.
   */
  PdfdecryptorExternalDecryptEvent(Object source) {
        super(source);
   }
}
