package obnorix;

import java.util.EventObject;

// Fires when Officesigner has finished loading the document.
public class OfficesignerDocumentLoadedEvent extends EventObject {

  /**
   * Set this parameter to "true" to cancel further processing.
   *
   * @default: False
   */
  public boolean cancel = false;

  /**
   * Handlers set cancel to true to stop processing; it defaults to false.
   */
  OfficesignerDocumentLoadedEvent(Object obj) {
    super(obj);
  }
}
