package obnorix;

import java.util.EventObject;

/**
 * Information about errors during SAML assertion writing session.
 */
public class SamlwriterErrorEvent extends EventObject {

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
  SamlwriterErrorEvent(Object src) {
    super(src);
  }
}
