package obnorix;

import java.util.EventListener;

/**
 * Unlike the decryptor listener, this one has no password callback.
 */
public interface OfficeencryptorEventListener extends EventListener {
	void error(OfficeencryptorErrorEvent e);
	void notification(OfficeencryptorNotificationEvent e);
	void supercoreIntercept(OfficeencryptorSupercoreInterceptEvent e);
}
