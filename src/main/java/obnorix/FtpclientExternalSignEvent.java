package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpclientExternalSignEvent</code> performs remote signing and / or hash calculation operation.
 */
public class FtpclientExternalSignEvent extends EventObject {

  //@cond notsupported
  
  FtpclientExternalSignEvent(Object source) {
    // Only this package creates the event; the handler is expected to fill in signedData.
    super(source);
  }
  //@endcond

  /**
   * Operation identifier.
   */
  public String operationId = null;
  /**
   * Hash algorithm to be used.
   */
  public String hashAlgorithm = null;
  /**
   * Additional parameters.
   */
  public String pars = null;
  /**
   * Data to be hashed or signed.
   */
  public String data = null;
  /**
   * Data returned by the method: signed or hashed data, as is expected by the operation.
   */
  public String signedData = null;
}
