package obnorix;

import java.util.EventObject;

// For use when an external signer is used.
public class OfficesignerExternalSignEvent extends EventObject {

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
   * Handlers return the produced signature in signedData; other fields are inputs.
   */
  OfficesignerExternalSignEvent(Object obj) {
    super(obj);
  }
}
