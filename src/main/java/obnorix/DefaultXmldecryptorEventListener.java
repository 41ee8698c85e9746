/*
 * Provides a do-nothing XmldecryptorEventListener whose six handlers all have empty bodies and
 * ignore their event argument. Subclass it and override only the callbacks you need.
 */
package obnorix;

public class DefaultXmldecryptorEventListener implements XmldecryptorEventListener {
	public void decryptionInfoNeeded (XmldecryptorDecryptionInfoNeededEvent e) {
		
	}
	public void error (XmldecryptorErrorEvent e) {
		
	}
	public void externalDecrypt (XmldecryptorExternalDecryptEvent e) {
		
	}
	public void notification (XmldecryptorNotificationEvent e) {
		
	}
	public void saveExternalData (XmldecryptorSaveExternalDataEvent e) {
		
	}
	public void supercoreIntercept (XmldecryptorSupercoreInterceptEvent e) {
		
	}
}
