package obnorix;

import java.util.EventObject;

/**
 * An event representing that user has logged in.
 */
public class SamlspserverSessionEstablishedEvent extends EventObject {

  /**
   * An id for the session.
   */
  public long connectionID = 0;
  /**
   * The user name.
   */
  public String username = null;

  /**
   * username starts null until the login is reported.
   */
  SamlspserverSessionEstablishedEvent(Object src) {
    super(src);
  }
}
