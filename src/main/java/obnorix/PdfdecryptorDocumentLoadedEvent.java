package obnorix;

import java.util.EventObject;

/**
 * Pdfdecryptor Documentloaded Event Details.
 */
public class PdfdecryptorDocumentLoadedEvent extends EventObject {

  /**
  Set to true to cancel further processing of the document.
  
  <p><b>Note:</b> This parameter is passed by reference, so any changes to the value will be reflected in the calling method.</p>
  */
  public boolean cancel = false;

  /**
   * Instances are created only within this package, by Pdfdecryptor.fireDocumentLoaded.
   */
  PdfdecryptorDocumentLoadedEvent(Object source) {
        super(source);
   }
}
