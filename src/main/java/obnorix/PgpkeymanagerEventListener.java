/*
 * Callback interface with three handlers, for errors, notifications and intercepted operations,
 * each taking its matching event object.
 */
package obnorix;

import java.util.EventListener;

public interface PgpkeymanagerEventListener extends EventListener {
  void error(PgpkeymanagerErrorEvent e);

  void notification(PgpkeymanagerNotificationEvent e);

  void supercoreIntercept(PgpkeymanagerSupercoreInterceptEvent e);

}
