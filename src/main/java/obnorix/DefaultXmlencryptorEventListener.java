/*
 * Provides a do-nothing XmlencryptorEventListener: its five handlers are empty, so a subclass
 * overrides only those it needs.
 */
package obnorix;

public class DefaultXmlencryptorEventListener implements XmlencryptorEventListener {
	public void error (XmlencryptorErrorEvent e) {
		
	}
	public void formatElement (XmlencryptorFormatElementEvent e) {
		
	}
	public void formatText (XmlencryptorFormatTextEvent e) {
		
	}
	public void notification (XmlencryptorNotificationEvent e) {
		
	}
	public void supercoreIntercept (XmlencryptorSupercoreInterceptEvent e) {
		
	}
}
