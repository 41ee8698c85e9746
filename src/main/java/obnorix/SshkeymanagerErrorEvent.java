package obnorix;

import java.util.EventObject;

/**
 * Error event for the key manager; errorCode starts at 0 and description starts null.
 */
public class SshkeymanagerErrorEvent extends EventObject {
  /**
    Contains the numeric error code.
  */
  public int errorCode;
  /**
    Contains the textual description of the error.
  */
  public String description;

  SshkeymanagerErrorEvent(Object source) {
    super(source);
    errorCode = 0;
    description = null;
  }
}
