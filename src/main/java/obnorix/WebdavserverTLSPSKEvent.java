/*
 * Holds three strings for one pre-shared-key callback: identity, PSK and ciphersuite, all starting
 * null.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverTLSPSKEvent extends EventObject {
  public long connectionID = 0L;

  public String identity = null;

  public String PSK = null;

  public String ciphersuite = null;

  WebdavserverTLSPSKEvent(Object source) {
    super(source);
  }

}
