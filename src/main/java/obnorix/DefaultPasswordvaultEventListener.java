/*
 * Implements PasswordvaultEventListener with empty handlers, for subclasses overriding only the
 * events they use.
 */
package obnorix;

public class DefaultPasswordvaultEventListener implements PasswordvaultEventListener {
	public void entryKeyNeeded(PasswordvaultEntryKeyNeededEvent event) {}
	public void error(PasswordvaultErrorEvent event) {}
	/**
	 * Supplies no key; the event is left as received.
	 */
	public void keyNeeded(PasswordvaultKeyNeededEvent event) {}
	public void notification(PasswordvaultNotificationEvent event) {}
	public void supercoreIntercept(PasswordvaultSupercoreInterceptEvent event) {}
}
