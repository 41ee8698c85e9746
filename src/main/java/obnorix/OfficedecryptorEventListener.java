package obnorix;

import java.util.EventListener;

/**
 * Implementers must provide all four callbacks, including the ones they do not use.
 */
public interface OfficedecryptorEventListener extends EventListener {
	void decryptionPasswordNeeded(OfficedecryptorDecryptionPasswordNeededEvent e);
	void error(OfficedecryptorErrorEvent e);
	void notification(OfficedecryptorNotificationEvent e);
	void supercoreIntercept(OfficedecryptorSupercoreInterceptEvent e);
}
