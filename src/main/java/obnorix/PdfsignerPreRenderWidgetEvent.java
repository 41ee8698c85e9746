package obnorix;

import java.util.EventObject;

/**
 * Only obnorix code constructs it; listeners receive it in preRenderWidget.
 */
public class PdfsignerPreRenderWidgetEvent extends EventObject {
  public boolean addAnother;
  public boolean resetAnother;

  PdfsignerPreRenderWidgetEvent(Object source) {
    super(source);
  }
}
