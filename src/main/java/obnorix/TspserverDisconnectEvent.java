package obnorix;

import java.util.EventObject;

/**
  This event is fired when a client disconnects from the server.
*/
public class TspserverDisconnectEvent extends EventObject {
  /**
   * The unique identifier of the connection. 
   *
   */
  public long connectionID;


  /**
   * The connectionID starts at zero until it is filled.
   */
  TspserverDisconnectEvent(Object source) {
    super(source);
    connectionID = 0;

  }
}
