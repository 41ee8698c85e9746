package obnorix;

import java.util.EventObject;

  /** 
    This event is fired when a password is required to decrypt a file.
    
    The PasswordTarget parameter identifies the file that needs the password.
    
  */
public class ArchivewriterDecryptionPasswordNeededEvent extends EventObject {
  /** Identifies the file for which the password is required. 
  
  */
  public String passwordTarget = null;
  /** Indicates that further processing should be canceled. 
  
  */
  public boolean cancel = false;
  
  /**
   * The cancel field starts as the engine's current value and is copied back after the handler
   * returns.
   */
  ArchivewriterDecryptionPasswordNeededEvent (Object source) {
    super(source);
  }
}
