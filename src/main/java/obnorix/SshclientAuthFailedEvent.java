package obnorix;

import java.util.EventObject;

/**
 * Event object delivered to authFailed listeners; authenticationType starts at 0 until the caller
 * fills it in.
 */
public class SshclientAuthFailedEvent extends EventObject {
  /**
    Contains the type of authentication being attempted.
  */
  public int authenticationType;

  SshclientAuthFailedEvent(Object source) {
    super(source);
    authenticationType = 0;
  }
}
