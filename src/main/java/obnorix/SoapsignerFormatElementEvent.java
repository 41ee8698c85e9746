/*
 * Formatting callback payload for an element: whitespace strings for its start and end tags,
 * nesting level, path and a child-element flag.
 */
package obnorix;

import java.util.EventObject;

public class SoapsignerFormatElementEvent extends EventObject {
  public String startTagWhitespace = null;
  public String endTagWhitespace = null;
  public int level = 0;
  public String path = null;
  public boolean hasChildElements = false;
  SoapsignerFormatElementEvent(Object source) {
    super(source);
  }
}
