package obnorix;

import java.util.EventObject;

/**
 * Passes blank (whitespace) information for elements' text content.
 *
 * Remarks:
 * <p>The application can use this event to provide or alter the representation of elements' text content.</p>
 *
 */
public class XmlsignerFormatTextEvent extends EventObject {
  /** The text content. */
  public String text = null;

  /**
   * Passed unchanged from the engine's textType argument; the numbers are not interpreted in this
   * class.
   */
  public int textType = 0;

  /** Depth of the element. */
  public int level = 0;

  /** Path of the element. */
  public String path = null;

  /**
   * The handler may replace text, and Xmlsigner copies it back.
   */
  XmlsignerFormatTextEvent(Object source) {
    super(source);
  }
}
