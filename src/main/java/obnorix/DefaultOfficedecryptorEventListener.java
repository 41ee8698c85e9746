/*
 * Implements OfficedecryptorEventListener with empty handlers, so subclasses override only what
 * they need.
 */
package obnorix;

public class DefaultOfficedecryptorEventListener implements OfficedecryptorEventListener {
	/**
	 * Supplies no password; the event is returned untouched.
	 */
	public void decryptionPasswordNeeded(OfficedecryptorDecryptionPasswordNeededEvent event) {}
	public void error(OfficedecryptorErrorEvent event) {}
	public void notification(OfficedecryptorNotificationEvent event) {}
	public void supercoreIntercept(OfficedecryptorSupercoreInterceptEvent event) {}
}
