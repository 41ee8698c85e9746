package obnorix;

import java.util.EventObject;

/**
 * Event raised after parsing; setting cancel to true stops further processing.
 */
public class XadesverifierDocumentLoadedEvent extends EventObject {

	/**
	*  Set to true to abort the processing
	*/
	public boolean cancel;

	/**
	 * cancel starts false, so processing continues by default.
	 */
	XadesverifierDocumentLoadedEvent(Object sender) {
		super(sender);
		cancel = false;
	}

}
