/*
 * Empty handlers for the user manager's events, each ignoring its event argument.
 */
package obnorix;

public class DefaultUsermanagerEventListener implements UsermanagerEventListener
{
	public void error(UsermanagerErrorEvent e) {}
	public void notification(UsermanagerNotificationEvent e) {}
	public void supercoreIntercept(UsermanagerSupercoreInterceptEvent e) {}
}
