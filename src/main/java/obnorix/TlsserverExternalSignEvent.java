package obnorix;

import java.util.EventObject;

/**
  This event is fired when the component needs to sign some data with the specified key.
*/
public class TlsserverExternalSignEvent extends EventObject {
  /**
   * The ID of the connection tied to the current event handler.
   *
   */
  public long connectionID;

  /**
   * The ID of the processing operation (such as logon or signature generation) the current callback call is a part of.
   *
   */
  public String operationId;

  /**
   * Hash algorithm to be used in signing oprtation.
   *
   */
  public String hashAlgorithm;

  /**
   * Signig operation-specific parameters. 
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
   * Every field starts empty, so a handler that never assigns signedData leaves it null. Fields
   * are package-visible only through this constructor, which keeps creation inside the package.
   */
  TlsserverExternalSignEvent(Object source) {
    super(source);
    connectionID = 0;
    operationId = null;
    hashAlgorithm = null;
    pars = null;
    data = null;
    signedData = null;

  }
}
