package obnorix;

import java.util.EventObject;

/**
 * Event per reference being resolved; a listener may replace URI to redirect resolution to another
 * node.
 */
public class XadesverifierResolveReferenceEvent extends EventObject {

	/**
	*  Index of the reference being processed.
	*/
	public int referenceIndex;

	/**
	*  Improved URI of the processing item. A new value can be set to ask the component to retrieve an alternative node.
	*/
	public String URI;

	/**
	 * URI starts null; the component sets it before firing.
	 */
	XadesverifierResolveReferenceEvent(Object sender) {
		super(sender);
		referenceIndex = 0;
		URI = null;
	}

}
