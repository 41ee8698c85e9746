/*
 * Forwards a core intercept's op code, tag and object to the listener.
 */
package obnorix;

import java.util.EventObject;

public class PgpwriterSupercoreInterceptEvent extends EventObject {

  public int opId;
  public String id;
  public Object obj;

  PgpwriterSupercoreInterceptEvent(Object eventSrc) {
    super(eventSrc);
  }
}
