/*
 * Carries a username with two long counters, available and used, for one quota query.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverQueryQuotaEvent extends EventObject {
  public long connectionID = 0L;

  public String username = null;

  /**
   * These are longs, so values above Integer.MAX_VALUE fit; both start at 0L.
   */
  public long available = 0L;

  public long used = 0L;

  WebdavserverQueryQuotaEvent(Object source) {
    super(source);
  }

}
