package obnorix;

import java.util.EventListener;

/**
 * Every method is invoked synchronously on the engine's thread. A throwing handler, other than
 * error, is reported again through error.
 */
public interface XmlencryptorEventListener  extends EventListener {

	public void supercoreIntercept(XmlencryptorSupercoreInterceptEvent e);

	/** Fired with descriptive information when an exceptional condition occurs.  */
	public void error(XmlencryptorErrorEvent e);

	/** Fires when an element tag is being populated by Secure Blackbox.  */
	public void formatElement(XmlencryptorFormatElementEvent e);

	/** Fires when an element's text content is being populated by Secure Blackbox.  */
	public void formatText(XmlencryptorFormatTextEvent e);

	/** Reports a notification with an event identifier and parameter.  */
	public void notification(XmlencryptorNotificationEvent e);

}
