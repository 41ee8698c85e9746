package obnorix;

import java.util.EventObject;

/**
 * Error details passed to the listener's error method.
 */
public class MessageencryptorErrorEvent extends EventObject {
  /** The error code. */
  public int errorCode = 0;

  /** The error description. */
  public String description = null;

  /** Constructor. */
  MessageencryptorErrorEvent(Object source) { super(source); }
}
