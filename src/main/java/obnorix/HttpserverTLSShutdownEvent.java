/*
 * Event carrying a single connection ID field, created only by package code.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverTLSShutdownEvent extends EventObject {
  public long connectionID = 0;
  HttpserverTLSShutdownEvent(Object source) {
    super(source);
  }
}
