package obnorix;

import java.util.EventObject;

/**
 * Asks the handler to sign data with the given hash algorithm; the handler returns its result in
 * signedData.
 */
public class FtpserverExternalSignEvent extends EventObject {
  /**
   * Connection ID
   * 
   * The connection ID identifies the connection on behalf of which the event is fired.
   * This value can be used for connection tracking.
   */
  public long connectionID = 0;
  /**
   * Operation ID
   * 
   * Identifier of the signing operation.
   */
  public String operationId = null;
  /**
   * Hashing Algorithm
   * 
   * The hashing algorithm to use for the signature.
   */
  public String hashAlgorithm = null;
  /**
   * Operation Parameters
   * 
   * Additional operation parameters.
   */
  public String pars = null;
  /**
   * Data
   * 
   * The data to be signed.
   */
  public String data = null;
  /**
   * Signature
   * 
   * The signature calculated by the handler.
   */
  public String signedData = null;

  /**
   * Package-private constructor; source must be non-null for EventObject.
   */
  FtpserverExternalSignEvent(Object source) {
    super(source);
  }

}
