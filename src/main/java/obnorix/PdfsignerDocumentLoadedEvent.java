package obnorix;

import java.util.EventObject;

/**
 * Listeners receive it in documentLoaded; only obnorix code can construct one.
 */
public class PdfsignerDocumentLoadedEvent extends EventObject {
  public boolean cancel;

  PdfsignerDocumentLoadedEvent(Object source) {
    super(source);
  }
}
