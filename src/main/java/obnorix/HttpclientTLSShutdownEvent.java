/*
 * Event object carrying a host name, null until assigned; only package code constructs it.
 */
package obnorix;

import java.util.EventObject;

public class HttpclientTLSShutdownEvent extends EventObject {
  public String host = null;
  HttpclientTLSShutdownEvent(Object source) {
    super(source);
  }
}
