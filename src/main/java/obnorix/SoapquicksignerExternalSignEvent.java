package obnorix;

import java.util.EventObject;

/**
 * The handler signs data with the given hash algorithm and sets signedData, which is copied back
 * to the engine.
 */
public class SoapquicksignerExternalSignEvent extends EventObject {
  /**
   * Identifies the signature procedure.
   */
  public String operationId;
  /**
   * Specifies the hash algorithm to use.
   */
  public String hashAlgorithm;
  /**
   * Additional parameters of the signing operation.
   */
  public String pars;
  /**
   * The data to sign.
   */
  public String data;
  /**
   * The resulting signature.
   */
  public String signedData;


  SoapquicksignerExternalSignEvent(Object source) {
    super(source);
    operationId = null;
    hashAlgorithm = null;
    pars = null;
    data = null;
    signedData = null;
  }

}
