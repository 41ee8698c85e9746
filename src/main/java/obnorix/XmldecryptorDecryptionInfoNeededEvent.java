package obnorix;

import java.util.EventObject;

/**
 * XmldecryptorDecryptionInfoNeededEvent class.
 */
public class XmldecryptorDecryptionInfoNeededEvent extends EventObject {
  /**
   * Package-private: instances are created only by Xmldecryptor when it fires this event.
   */
  XmldecryptorDecryptionInfoNeededEvent(Object source) {
    super(source);
  }

  /**
   * @brief A flag indicating that the decryption must be interrupted.
   *  
   * A flag indicating that the decryption must be interrupted. Set to true to cancel decryption. Use the event to acquire additional decryption information, such as the decryption key and/or certificate. 
   */
  public boolean cancelDecryption = false;
}
