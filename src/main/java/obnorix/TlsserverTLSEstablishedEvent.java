package obnorix;

import java.util.EventObject;

/**
  This event is fired when a TLS session has been established.
*/
public class TlsserverTLSEstablishedEvent extends EventObject {
  /**
   * The unique identifier of the current connection. This identifier is assigned by the class. Use it if you need to retrieve connection-specific information from the Connections collection.
   *
   */
  public long connectionID;


  /**
   * The connectionID starts at zero until the component fills it before the event fires.
   */
  TlsserverTLSEstablishedEvent(Object source) {
    super(source);
    connectionID = 0;

  }
}
