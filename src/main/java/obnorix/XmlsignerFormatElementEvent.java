package obnorix;

import java.util.EventObject;

/**
 * Passes whitespace information for XML elements.
 *
 * Remarks:
 * <p>The application can use this event to provide or alter whitespace information for XML elements.</p>
 *
 */
public class XmlsignerFormatElementEvent extends EventObject {
  /** Blank space before a start tag. */
  public String startTagWhitespace = null;

  /** Blank space before an end tag. */
  public String endTagWhitespace = null;

  /** Depth of the element. */
  public int level = 0;

  /** Path of the element. */
  public String path = null;

  /** Whether the element has child elements. */
  public boolean hasChildElements = false;

  /**
   * The handler may change the whitespace fields, and Xmlsigner copies them back.
   */
  XmlsignerFormatElementEvent(Object source) {
    super(source);
  }
}
