package obnorix;

import java.util.EventObject;

/**
 * Event object for external signing. The handler receives the data to sign together with the hash
 * algorithm and key parameters, and returns its result in signedData, which starts as null.
 */
public class OcspserverExternalSignEvent extends EventObject {

  /**
   * The ID of the connection that has caused the event.
   */
  public long connectionID = 0;

  /**
   * ID of the operation.
   */
  public String operationId = null;

  /**
   * Controls the hashing algorithm that will be used in signing.
   */
  public String hashAlgorithm = null;

  /**
   * Returns the key algorithm and operation-specific parameters.
   */
  public String pars = null;

  /**
   * The data to be signed.
   */
  public String data = null;

  /**
   * The signature produced by the handler.
   */
  public String signedData = null;

  /** package private constructor */
  OcspserverExternalSignEvent(java.lang.Object source) {
    // EventObject throws on a null source.
    super(source);
  }
}
