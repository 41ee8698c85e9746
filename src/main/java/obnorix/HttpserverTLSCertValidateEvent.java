/*
 * Event with a connection ID and an accept flag that starts false and may be reassigned.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverTLSCertValidateEvent extends EventObject {
  public long connectionID = 0;
  public boolean accept = false;
  HttpserverTLSCertValidateEvent(Object source) {
    super(source);
  }
}
