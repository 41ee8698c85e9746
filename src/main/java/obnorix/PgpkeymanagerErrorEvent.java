/*
 * Event object carrying an integer error code and description for key-manager listeners, starting
 * at zero and null.
 */
package obnorix;

import java.util.EventObject;

public class PgpkeymanagerErrorEvent extends EventObject {
  public int errorCode;
  public String description;

  PgpkeymanagerErrorEvent(Object source) {
    super(source);
    errorCode = 0;
    description = null;
  }
}
