package obnorix;

import java.util.EventObject;

/**
 * This event is fired when the client needs a certificate to authenticate itself to the server.
 */
public class ImapclientTLSCertNeededEvent extends EventObject {
  /**
   * Server host name.
   */
  public String host = null;

  /**
   * A list of distinguished names of acceptable certificates' issuers.
   */
  public String CANames = null;



  /**
   * Package-private constructor; host and CANames start as null, so a handler should check them
   * before use.
   */
  ImapclientTLSCertNeededEvent(Object source) {
    super(source);
  }

}
