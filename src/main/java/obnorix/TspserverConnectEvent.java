package obnorix;

import java.util.EventObject;

/**
  This event is fired when a client connects to the server.
*/
public class TspserverConnectEvent extends EventObject {
  /**
   * The unique identifier of the connection. 
   *
   */
  public long connectionID;

  /**
   * The IP address of the remote host. 
   *
   */
  public String remoteAddress;

  /**
   * The port number on the remote host. 
   *
   */
  public int remotePort;


  /**
   * All fields start zeroed or null until the component fills them for the new connection.
   */
  TspserverConnectEvent(Object source) {
    super(source);
    connectionID = 0;
    remoteAddress = null;
    remotePort = 0;

  }
}
