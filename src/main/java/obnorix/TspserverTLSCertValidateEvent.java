package obnorix;

import java.util.EventObject;

/**
  This event is fired with the result of a certificate validation.
*/
public class TspserverTLSCertValidateEvent extends EventObject {
  /**
   * The unique identifier of the current connection. This identifier is assigned by the class. Use it if you need to retrieve connection-specific information from the Connections collection.
   *
   */
  public long connectionID;

  /**
   * Indicates if the certificate has been accepted: '1' means yes, and '0' means no. The value of this parameter is pre-set to '0'. If the certificate is accepted, change it to '1' in the event handler. 
   *
   */
  public boolean accept;


  /**
   * The accept field is preset to false, so a certificate counts as rejected unless the handler
   * sets it to true.
   */
  TspserverTLSCertValidateEvent(Object source) {
    super(source);
    connectionID = 0;
    accept = false;

  }
}
