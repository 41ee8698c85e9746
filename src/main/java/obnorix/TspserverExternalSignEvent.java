package obnorix;

import java.util.EventObject;

/**
  This event is fired when the component needs to sign some data with the specified key.
*/
public class TspserverExternalSignEvent extends EventObject {
  /**
   * The unique identifier of the current connection. This identifier is assigned by the class. Use it if you need to retrieve connection-specific information from the Connections collection.
   *
   */
  public long connectionID;

  /**
   * The ID of the processing operation (such as logon or signature generation) the current callback call is a part of.
   *
   */
  public String operationId;

  /**
   * Hash algorithm to be used in signing opration.
   *
   */
  public String hashAlgorithm;

  /**
   * Signing operation-specific parameters. 
   *
   */
  public String pars;

  /**
   * Data to be signed. This may be a hash of the original data or the original data itself. You can use the <code>Pars</code> and <code>HashAlgorithm</code> properties to find out which type of data you have. 
   *
   */
  public String data;

  /**
   * The signature. You should set its value in the event handler. 
   *
   */
  public String signedData;


  /**
   * Every field starts null or zero. A handler that never assigns signedData leaves it null, and
   * the component receives no signature.
   */
  TspserverExternalSignEvent(Object source) {
    super(source);
    connectionID = 0;
    operationId = null;
    hashAlgorithm = null;
    pars = null;
    data = null;
    signedData = null;

  }
}
