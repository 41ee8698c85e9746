package obnorix;

import java.util.EventObject;

  /** 
    Reports that an error has occurred during processing.
    
  */
public class ArchivewriterErrorEvent extends EventObject {
  /** A code indicating the error that occurred. 
  
  <i>ErrorCode</i> indicates the error code.
  
  */
  public int errorCode = 0;
  /** A textual description of the error that occurred. 
  
  <i>Description</i> describes the error that occurred.
  
  */
  public String description = null;
  
  /**
   * Package-private; created for engine errors and also for exceptions thrown by other event
   * handlers.
   */
  ArchivewriterErrorEvent (Object source) {
    super(source);
  }
}
