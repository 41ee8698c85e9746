package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpclientProgressEvent</code> reports the progress of communication.
 */
public class FtpclientProgressEvent extends EventObject {

  //@cond notsupported
  
  FtpclientProgressEvent(Object source) {
    // Package-private constructor; current counts up toward total, and setting cancel asks the
    // transfer to stop.
    super(source);
  }
  //@endcond

  /**
   * The total number of bytes to transfer.
   */
  public long total = 0L;
  /**
   * Number of bytes currently transferrred.
   */
  public long current = 0L;
  /**
   * Set this parameter to true to request the interruption of the operation.
   */
  public boolean cancel = false;
}
