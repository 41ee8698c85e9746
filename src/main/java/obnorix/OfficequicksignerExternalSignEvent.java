package obnorix;

import java.util.EventObject;

// For use when an external signer is used.
public class OfficequicksignerExternalSignEvent extends EventObject {

  /**
   * Unique identifier of the signature operation.
   */
  public String operationId = null;
  /**
   * Identifies hash algorithm used for signature calculation.
   */
  public String hashAlgorithm = null;
  /**
   * Additional signing parameters.
   */
  public String pars = null;
  /**
   * Data that must be signed.
   */
  public String data = null;
  /**
   * Signature value returned by the handler.
   */
  public String signedData = null;

  /**
   * The handler writes signedData; its value after return is copied back to the engine.
   */
  OfficequicksignerExternalSignEvent(Object obj) {
    super(obj);
  }
}
