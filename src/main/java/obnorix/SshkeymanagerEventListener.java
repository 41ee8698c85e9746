package obnorix;

import java.util.EventListener;

/**
 * Three callbacks; every implementation must supply all of them, including error, which is used to
 * report exceptions thrown by the other two.
 */
public interface SshkeymanagerEventListener extends EventListener{
  /**
    Fired when an error occurs.
  */
  void error(SshkeymanagerErrorEvent e);
  /**
    Fired once for each log message
  */
  void notification(SshkeymanagerNotificationEvent e);
  /**
    Fired before sensitive supercore methods execute.
  */
  void supercoreIntercept(SshkeymanagerSupercoreInterceptEvent e);
}
