package obnorix;

import java.util.EventObject;

/**
 * XmldecryptorSaveExternalDataEvent class.
 */
public class XmldecryptorSaveExternalDataEvent extends EventObject {
  XmldecryptorSaveExternalDataEvent(Object source) {
    super(source);
  }

  /**
   * @brief Data used in external decryption.
   *  
   * Data used in external decryption. 
   */
  public byte[] externalData = null;

}
