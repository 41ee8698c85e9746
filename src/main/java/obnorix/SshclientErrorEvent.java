package obnorix;

import java.util.EventObject;

/**
 * Error event; errorCode starts at 0 and description starts null.
 */
public class SshclientErrorEvent extends EventObject {
  /**
    Contains the numeric error code.
  */
  public int errorCode;
  /**
    Contains the textual description of the error.
  */
  public String description;

  SshclientErrorEvent(Object source) {
    super(source);
    errorCode = 0;
    description = null;
  }
}
