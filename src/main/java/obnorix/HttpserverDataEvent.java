/*
 * Event pairing a connection ID with a byte buffer that is null by default.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverDataEvent extends EventObject {
  public long connectionID = 0;
  public byte[] buffer = null;
  HttpserverDataEvent(Object source) {
    super(source);
  }
}
