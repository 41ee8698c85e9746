package obnorix;

import java.util.EventObject;

/**
  This event will fire after a TLS layer has been shut down.
*/
public class TspserverTLSShutdownEvent extends EventObject {
  /**
   * The unique identifier of the current connection. This identifier is assigned by the class. Use it if you need to retrieve connection-specific information from the Connections collection.
   *
   */
  public long connectionID;


  /**
   * The connectionID starts at zero until the component fills it before the event fires.
   */
  TspserverTLSShutdownEvent(Object source) {
    super(source);
    connectionID = 0;

  }
}
