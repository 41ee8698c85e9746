package obnorix;

import java.util.EventObject;

/**
 * Data-received event. All three counters start at 0 and are plain ints, so they cannot exceed
 * Integer.MAX_VALUE.
 */
public class SshclientDataReceivedEvent extends EventObject {
  /**
    Contains the ID of the channel.
  */
  public int channel;
  /**
    Contains the number of bytes that have been just received.
  */
  public int bytesReceived;
  /**
    The total number of bytes that are pending receipt.
  */
  public int totalBytesPending;

  SshclientDataReceivedEvent(Object source) {
    super(source);
    channel = 0;
    bytesReceived = 0;
    totalBytesPending = 0;
  }
}
