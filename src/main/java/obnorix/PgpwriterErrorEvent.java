/*
 * Carries an error code and description to the listener's error method; Pgpwriter fills both
 * fields.
 */
package obnorix;

import java.util.EventObject;

public class PgpwriterErrorEvent extends EventObject {

  public int errorCode = 0;
  public String description = null;

  PgpwriterErrorEvent(Object eventSrc) {
    super(eventSrc);
  }
}
