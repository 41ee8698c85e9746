package obnorix;

import java.util.EventObject;

/**
 * Information about errors during SAML session.
 */
public class SamlspserverErrorEvent extends EventObject {

  /**
   * An error code.
   */
  public int errorCode = 0;
  /**
   * An error description.
   */
  public String description = null;

  /**
   * errorCode starts at 0 and description null until filled.
   */
  SamlspserverErrorEvent(Object src) {
    super(src);
  }
}
