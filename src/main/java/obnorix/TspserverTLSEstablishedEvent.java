package obnorix;

import java.util.EventObject;

/**
  This event is fired when a TLS session has been established.
*/
public class TspserverTLSEstablishedEvent extends EventObject {
  /**
   * The unique identifier of the connection. 
   *
   */
  public long connectionID;


  /**
   * The connectionID starts at zero until it is filled.
   */
  TspserverTLSEstablishedEvent(Object source) {
    super(source);
    connectionID = 0;

  }
}
