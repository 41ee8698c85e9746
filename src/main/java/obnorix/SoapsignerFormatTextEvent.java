/*
 * Formatting callback payload for a text node: the text, an integer type code, nesting level and
 * path.
 */
package obnorix;

import java.util.EventObject;

public class SoapsignerFormatTextEvent extends EventObject {
  public String text = null;
  public int textType = 0;
  public int level = 0;
  public String path = null;
  SoapsignerFormatTextEvent(Object source) {
    super(source);
  }
}
