/*
 * Event object holding its source plus a public host field that stays null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class OcspmanagerTLSShutdownEvent extends EventObject {

  /**
   * Current host.
   */
  public String host = null;

  /** package private constructor */
  OcspmanagerTLSShutdownEvent(java.lang.Object source) {
    // EventObject rejects a null source with IllegalArgumentException.
    super(source);
  }
}
