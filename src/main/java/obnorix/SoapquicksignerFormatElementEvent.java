package obnorix;

import java.util.EventObject;

/**
 * The handler may change either whitespace field. Both fields are copied back into the engine's
 * holders after the call.
 */
public class SoapquicksignerFormatElementEvent extends EventObject {
  /**
   * Whitespace written with the start tag.
   */
  public String startTagWhitespace;
  /**
   * Whitespace written with the end tag.
   */
  public String endTagWhitespace;
  /**
   * The level of element.
   */
  public int level;
  /**
   * The XPath that identifies the current element.
   */
  public String path;
  /**
   * Whether the element has child elements.
   */
  public boolean hasChildElements;


  SoapquicksignerFormatElementEvent(Object source) {
    super(source);
    startTagWhitespace = null;
    endTagWhitespace = null;
    level = 0;
    path = null;
    hasChildElements = false;
  }

}
