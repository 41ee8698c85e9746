package obnorix;

import java.util.EventObject;

/**
 * An event representing that requested size of data should be read.
 */
public class SamlspserverResourceReadEvent extends EventObject {

  /**
   * An id for the session.
   */
  public long connectionID = 0;
  /**
   * The size of data to read.
   */
  public int size = 0;
  /**
   * Status of operation.
   */
  public int operationStatus = 0;

  /**
   * size is how much to read. operationStatus starts at 0.
   */
  SamlspserverResourceReadEvent(Object src) {
    super(src);
  }
}
