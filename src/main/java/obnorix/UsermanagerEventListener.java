/*
 * Receives the three kinds of events Usermanager fires; one listener at a time is registered, and
 * all three methods go to it.
 */
package obnorix;

import java.util.EventListener;

public interface UsermanagerEventListener extends EventListener{

 

  public void supercoreIntercept(UsermanagerSupercoreInterceptEvent e);

  public void error(UsermanagerErrorEvent e);

  public void notification(UsermanagerNotificationEvent e);


}
