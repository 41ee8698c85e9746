package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpserverAuthAttemptEvent</code> fires when a remote client attempts to authenticate on the server.
 */
public class FtpserverAuthAttemptEvent extends EventObject {

  //@cond notsupported
  
  FtpserverAuthAttemptEvent(Object source) {
    // Package-private constructor; allow starts false, so access is denied unless a handler sets
    // it.
    super(source);
  }
  //@endcond

  /**
   * The identifier of the connection.
   */
  public long connectionID = 0L;
  /**
   * Instructs you of a user login name enetered by the client.
   */
  public String username = null;
  /**
   * Instructs you of the password provided by the client.
   */
  public String password = null;
  /**
   * Use this parameter to allow or deny user access.
   */
  public boolean allow = false;
}
