package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpclientFileOperationEvent</code> notifies the user that the component is about to attempt a certain file operation.
 */
public class FtpclientFileOperationEvent extends EventObject {

  //@cond notsupported
  
  FtpclientFileOperationEvent(Object source) {
    // Package-private constructor; skip drops only this operation, while cancel stops the whole
    // batch.
    super(source);
  }
  //@endcond

  /**
   * The operation the component is about to attempt.
   */
  public int operation = 0;
  /**
   * The path to the remote file for the operation.
   */
  public String remotePath = null;
  /**
   * The path to the local file for the operation.
   */
  public String localPath = null;
  /**
   * Set the Skip parameter to true to instruct the component to skip the operation.
   */
  public boolean skip = false;
  /**
   * Set the Cancel parameter to true to abort the entire operation.
   */
  public boolean cancel = false;
}
