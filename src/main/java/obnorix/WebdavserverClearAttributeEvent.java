package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverClearAttributeEvent extends EventObject {

	/**
	 * The ID of the connection from which the event is fired.
	 */

	public long connectionID;


	/**
	 * Path to the object.
	 */

	public String path;


	/**
	 * Attribute namespace.
	 */

	public String NS;


	/**
	 * Attribute name.
	 */

	public String name;


	/**
	 * Operation status.
	 */

	public int operationStatus;


	/**
	 * The path, namespace and name start null and the status starts at 0 until the component fills
	 * them in.
	 */
	WebdavserverClearAttributeEvent(Object source) {
		super(source);

		connectionID = 0;
		path = null;
		NS = null;
		name = null;
		operationStatus = 0;
	}
}
