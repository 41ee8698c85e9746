package obnorix;

import java.util.EventObject;

/**
 * Carries raw chain element bytes with their URI. body starts as null.
 */
public class SoapsignerChainElementStoreEvent extends EventObject {
  /**
   * Identifies the type of the data being pushed.
   */
  public int kind;
  /**
   * The contents of the chain element.
   */
  public byte[] body;
  /**
   * The URI associated with the data.
   */
  public String URI;


  SoapsignerChainElementStoreEvent(Object source) {
    super(source);
    kind = 0;
    body = null;
    URI = null;
  }

}
