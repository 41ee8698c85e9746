/*
 * Empty handlers for the key manager's three events, each ignoring its event argument.
 */
package obnorix;

public class DefaultSshkeymanagerEventListener implements SshkeymanagerEventListener
{
	public void error(SshkeymanagerErrorEvent e) {}
	public void notification(SshkeymanagerNotificationEvent e) {}
	public void supercoreIntercept(SshkeymanagerSupercoreInterceptEvent e) {}
}
