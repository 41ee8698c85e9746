package obnorix;

import java.util.EventObject;

/**
  This event is fired when a client issues a timestamp request.
*/
public class TspserverTimestampRequestEvent extends EventObject {
  /**
   * The unique identifier of the connection. This identifier is assigned by the class. Use it if you need to retrieve connection-specific information from the Connections subcollection of the Tcpserver class. 
   *
   */
  public long connectionId;

  /**
   * The hash algorithm used in the timestamp request. 
   *
   */
  public String hashAlgorithm;

  /**
   * The message imprint being timestamped. 
   *
   */
  public byte[] messageImprint;

  /**
   * The time of generation of the timestamp. 
   *
   */
  public String time;

  /**
   * Determines whether to process the request. If you want to allow processing the request, set this parameter to true. By default, it is pre-set to false. 
   *
   */
  public boolean accept;


  /**
   * The accept field is preset to false, so the request is not processed unless a handler sets it
   * to true. The messageImprint array starts null.
   */
  TspserverTimestampRequestEvent(Object source) {
    super(source);
    connectionId = 0;
    hashAlgorithm = null;
    messageImprint = null;
    time = null;
    accept = false;

  }
}
