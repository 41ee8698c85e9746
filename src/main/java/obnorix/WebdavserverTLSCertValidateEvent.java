/*
 * Pairs a connection number with an accept flag for one certificate-validation callback.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverTLSCertValidateEvent extends EventObject {
  public long connectionID = 0L;

  /**
   * Starts false, so the certificate reads as not accepted unless it is set to true.
   */
  public boolean accept = false;

  WebdavserverTLSCertValidateEvent(Object source) {
    super(source);
  }

}
