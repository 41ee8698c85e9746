/*
 * Provides a do-nothing XmlsignerEventListener whose seven handlers all have empty bodies and
 * leave their event untouched. Subclass it and override only the callbacks you care about.
 */
package obnorix;

public class DefaultXmlsignerEventListener implements XmlsignerEventListener {
	public void error (XmlsignerErrorEvent e) {
		
	}
	public void externalSign (XmlsignerExternalSignEvent e) {
		
	}
	public void formatElement (XmlsignerFormatElementEvent e) {
		
	}
	public void formatText (XmlsignerFormatTextEvent e) {
		
	}
	public void notification (XmlsignerNotificationEvent e) {
		
	}
	public void resolveReference (XmlsignerResolveReferenceEvent e) {
		
	}
	public void supercoreIntercept (XmlsignerSupercoreInterceptEvent e) {
		
	}
}
