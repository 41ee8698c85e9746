package obnorix;

import java.util.EventObject;

/**
 * Data-sent event; bytesSent and bytesPending both start at 0.
 */
public class SshclientDataSentEvent extends EventObject {
  /**
    The number of bytes that are just sent.
  */
  public int bytesSent;
  /**
    Contains the number of bytes that are pending delivery.
  */
  public int bytesPending;

  SshclientDataSentEvent(Object source) {
    super(source);
    bytesSent = 0;
    bytesPending = 0;
  }
}
