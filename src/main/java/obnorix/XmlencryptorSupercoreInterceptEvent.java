/*
 * Event object whose public fields Xmlencryptor.fireSupercoreIntercept fills from its arguments
 * before calling the listener.
 */
package obnorix;

import java.util.EventObject;

public class XmlencryptorSupercoreInterceptEvent extends EventObject {
	public int opId;
	public String id;
	public Object obj;

	XmlencryptorSupercoreInterceptEvent(Object source) {super(source); }
}
