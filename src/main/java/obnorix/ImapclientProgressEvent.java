package obnorix;

import java.util.EventObject;

/**
 * Keeps the calling party updated on the process state.
 */
public class ImapclientProgressEvent extends EventObject {
  /**
   * Total bytes to be processed.
   */
  public long total = 0;

  /**
   * Current position.
   */
  public long current = 0;

  /**
   * Set this to true to interrupt the process.
   */
  public boolean cancel = false;



  /**
   * Package-private constructor; cancel starts false, so the process runs on unless a handler sets
   * it to true.
   */
  ImapclientProgressEvent(Object source) {
    super(source);
  }

}
