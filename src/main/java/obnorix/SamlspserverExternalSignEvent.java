package obnorix;

import java.util.EventObject;

/**
 * An event representing that assertion has to be signed by the external signing service.
 */
public class SamlspserverExternalSignEvent extends EventObject {

  /**
   * An id for the session.
   */
  public long connectionID = 0;
  /**
   * A unique id of the external signing operation.
   */
  public String operationId = null;
  /**
   * The hashing algorithm to apply to sign with.
   */
  public String hashAlgorithm = null;
  /**
   * The parameters to sign with.
   */
  public String pars = null;
  /**
   * The data to sign.
   */
  public String data = null;
  /**
   * The signature data to return to finish the operation.
   */
  public String signedData = null;

  /**
   * The listener fills in signedData, which starts null. The other fields describe the signing
   * request.
   */
  SamlspserverExternalSignEvent(Object src) {
    super(src);
  }
}
