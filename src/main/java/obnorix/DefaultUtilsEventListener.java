/*
 * Empty handlers for the utility events; each returns without using its argument.
 */
package obnorix;

public class DefaultUtilsEventListener implements UtilsEventListener
{
	public void error(UtilsErrorEvent e) {}
	public void notification(UtilsNotificationEvent e) {}
	public void supercoreIntercept(UtilsSupercoreInterceptEvent e) {}
}
