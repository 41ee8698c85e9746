package obnorix;

import java.util.EventObject;

/**
  This event is fired when PSK is being negotiated.
*/
public class TlsserverTLSPSKEvent extends EventObject {
  /**
   * The unique identifier of the current connection. This identifier is assigned by the class. Use it if you need to retrieve connection-specific information from the Connections collection.
   *
   */
  public long connectionID;

  /**
   * PSK identity hint sent by client. Set this parameter in the event handler to specify the identity hint for the current connection. 
   *
   */
  public String identity;

  /**
   * PSK. Set this parameter to override the pre-shared key value for the current connection. 
   *
   */
  public String PSK;

  /**
   * The current ciphersuite. 
   *
   */
  public String ciphersuite;


  /**
   * The identity, PSK and ciphersuite fields all start null. A handler that leaves PSK null makes
   * no override of the key for this connection.
   */
  TlsserverTLSPSKEvent(Object source) {
    super(source);
    connectionID = 0;
    identity = null;
    PSK = null;
    ciphersuite = null;

  }
}
