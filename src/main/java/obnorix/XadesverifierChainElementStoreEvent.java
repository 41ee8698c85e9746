package obnorix;

import java.util.EventObject;

/**
 * Event raised when a downloaded certificate resource may be stored; body holds the raw bytes and
 * URI records their source.
 */
public class XadesverifierChainElementStoreEvent extends EventObject {

	/**
	*  The type of the certificate-related resource.
	*/
	public int kind;

	/**
	*  Contents of the certificate-related resource.
	*/
	public byte[] body;

	/**
	*  URL from which certificate-related resource was downloaded.
	*/
	public String URI;

	/**
	 * body starts null; it is set by the component before firing.
	 */
	XadesverifierChainElementStoreEvent(Object sender) {
		super(sender);
		kind = 0;
		body = null;
		URI = null;
	}

}
