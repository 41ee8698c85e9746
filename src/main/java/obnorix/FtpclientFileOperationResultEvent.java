package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpclientFileOperationResultEvent</code> reports the result of a file operation.
 */
public class FtpclientFileOperationResultEvent extends EventObject {

  //@cond notsupported
  
  FtpclientFileOperationResultEvent(Object source) {
    // Only this package creates the event; errorCode and comment describe the attempt that was
    // just made.
    super(source);
  }
  //@endcond

  /**
   * The operation that was attempted.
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
   * The error code of the operation.
   */
  public int errorCode = 0;
  /**
   * Text comment attached to the response, if any.
   */
  public String comment = null;
  /**
   * Set the Cancel parameter to true to abort the entire operation.
   */
  public boolean cancel = false;
}
