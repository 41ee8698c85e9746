package obnorix;

import java.util.EventObject;

/**
 * XmldecryptorExternalDecryptEvent class.
 */
public class XmldecryptorExternalDecryptEvent extends EventObject {
  XmldecryptorExternalDecryptEvent(Object source) {
    super(source);
  }

  /**
   * @brief Operation ID.
   *  
   * Operation ID. 
   */
  public String operationId = null;
  

  /**
   * @brief Encryption algorithm.
   *  
   * Encryption algorithm. 
   */
  public String algorithm = null;
  

  /**
   * @brief Algorithm parameters.
   *  
   * Algorithm parameters. 
   */
  public String pars = null;
  

  /**
   * @brief Encrypted data.
   * Encrypted data.
   *  
   * Encrypted data. 
   */
  public String encryptedData = null;


  /**
   * @brief Data passed to and returned from the handler.
   */
  public String data = null;

}
