package obnorix;

import java.util.EventObject;

/**
 * An event representing the attempt to create the session.
 */
public class SamlspserverAcceptEvent extends EventObject {

  /**
   * The incoming client address.
   */
  public String remoteAddress = null;
  /**
   * The incoming client port.
   */
  public int remotePort = 0;
  /**
   * Set this parameter to true to accept the session.
   */
  public boolean accept = false;

  /**
   * accept starts false and stays so unless a listener sets it.
   */
  SamlspserverAcceptEvent(Object src) {
    super(src);
  }
}
