package obnorix;

import java.util.EventObject;

/**
 * This event is fired when an external signing operation should take place.
 */
public class XmlsignerExternalSignEvent extends EventObject {
  /** A unique operation identifier. */
  public String operationId = null;

  /** Hash algorithm name. */
  public String hashAlgorithm = null;

  /** Operation-specific parameters, if any. */
  public String pars = null;

  /** Current operation data, if any. */
  public String data = null;

  /** You should supply a signed value to this parameter. */
  public String signedData = null;

  /**
   * The handler sets signedData; Xmlsigner then copies it back to the engine.
   */
  XmlsignerExternalSignEvent(Object source) {
    super(source);
  }
}
