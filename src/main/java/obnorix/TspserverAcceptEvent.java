package obnorix;

import java.util.EventObject;

/**
  This event is fired when a client connects to the server.
*/
public class TspserverAcceptEvent extends EventObject {
  /**
   * Returns the IP address of the remote host. 
   *
   */
  public String remoteAddress;

  /**
   * Returns the port number on the client. 
   *
   */
  public int remotePort;

  /**
   * Returns 1 if the user allows establishing the connection, and 0 otherwise. 
   *
   */
  public boolean accept;


  /**
   * The accept field is preset to false, so the connection is refused unless a handler sets it to
   * true.
   */
  TspserverAcceptEvent(Object source) {
    super(source);
    remoteAddress = null;
    remotePort = 0;
    accept = false;

  }
}
