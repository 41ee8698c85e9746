package obnorix;

import java.util.EventObject;

/**
 * Event object for one authentication attempt. The password field holds the credential the client
 * sent as plain text. The allow field starts as false, so the attempt counts as not allowed unless
 * a handler sets it to true.
 */
public class OcspserverAuthAttemptEvent extends EventObject {

  /**
   * The connection ID. Use this ID to match individual client connections.
   */
  public long connectionID = 0;

  /**
   * Specifies the HTTP method of the client's request.
   */
  public String HTTPMethod = null;

  /**
   * Specifies the URI of the client's request.
   */
  public String URI = null;

  /**
   * Specifies the authentication method that the client has chosen.
   */
  public String authMethod = null;

  /**
   * The username provided by the user.
   */
  public String username = null;

  /**
   * The password provided by the user.
   */
  public String password = null;

  /**
   * Specifies whether the authentication attempt is allowed.
   */
  public boolean allow = false;

  /** package private constructor */
  OcspserverAuthAttemptEvent(java.lang.Object source) {
    // The constructor is package-private, so the fields are filled in by code in this package.
    super(source);
  }
}
