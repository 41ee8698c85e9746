/*
 * Carries only a connection number, with nothing else beyond the inherited source.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverTLSEstablishedEvent extends EventObject {
  public long connectionID = 0L;

  WebdavserverTLSEstablishedEvent(Object source) {
    super(source);
  }

}
