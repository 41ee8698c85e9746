package obnorix;

import java.util.EventObject;

/**
  This event is fired when a connected client attempts to enter credentials.
*/
public class TspserverAuthAttemptEvent extends EventObject {
  /**
   * The unique identifier of the current connection. This identifier is assigned by the class. Use it if you need to retrieve connection-specific information from the Connections collection.
   *
   */
  public long connectionID;

  /**
   * The HTTP method used. 
   *
   */
  public String HTTPMethod;

  /**
   * A URI of the resource for which credentials are requested. 
   *
   */
  public String URI;

  /**
   * An authentication method used by the client during logon. 
   *
   */
  public String authMethod;

  /**
   * The user name with which the client logged on. 
   *
   */
  public String username;

  /**
   * The password with which the client logged on. 
   *
   */
  public String password;

  /**
   * If credentials are accepted, the value of this parameter must be set to true, otherwise it must be set to false. 
   *
   */
  public boolean allow;


  /**
   * The allow field is preset to false, so credentials are rejected unless a handler explicitly
   * sets it to true. The username and password fields start null.
   */
  TspserverAuthAttemptEvent(Object source) {
    super(source);
    connectionID = 0;
    HTTPMethod = null;
    URI = null;
    authMethod = null;
    username = null;
    password = null;
    allow = false;

  }
}
