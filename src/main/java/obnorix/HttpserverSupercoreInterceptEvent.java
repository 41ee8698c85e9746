/*
 * Event carrying id, opId and obj fields without initialisers, so they start as null, 0 and null.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverSupercoreInterceptEvent extends EventObject {
  public String id;
  public int opId;
  public Object obj;
  HttpserverSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
