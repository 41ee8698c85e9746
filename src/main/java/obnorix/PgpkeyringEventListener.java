/*
 * Receives Pgpkeyring's error, notification and intercept events. The firing method wraps each
 * handler call in a catch.
 */
package obnorix;

import java.util.EventListener;

public interface PgpkeyringEventListener extends EventListener {

  public abstract void error(PgpkeyringErrorEvent errorEvent);
  public abstract void notification(PgpkeyringNotificationEvent notificationEvent);
  public abstract void supercoreIntercept(PgpkeyringSupercoreInterceptEvent supercoreinterceptEvent);
}
