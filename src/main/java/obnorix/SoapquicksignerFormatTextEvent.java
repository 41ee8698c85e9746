package obnorix;

import java.util.EventObject;

/**
 * The handler may replace text; the new value is copied back to the engine's holder.
 */
public class SoapquicksignerFormatTextEvent extends EventObject {
  /**
   * The nodes content.
   */
  public String text;
  /**
   * The type of node being delivered.
   */
  public int textType;
  /**
   * The level of the node.
   */
  public int level;
  /**
   * The XPath that identifies the current node.
   */
  public String path;


  SoapquicksignerFormatTextEvent(Object source) {
    super(source);
    text = null;
    textType = 0;
    level = 0;
    path = null;
  }

}
