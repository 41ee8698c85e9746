package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavclientProgressEvent extends EventObject {

	/**
	 * Returns the total number of bytes in the transfer.
	 */

	public long total;


	/**
	 * The number of bytes transferred.
	 */

	public long current;


	/**
	 * Set this parameter to True if the user wants to cancel the transfer.
	 */

	public boolean cancel;


	/**
	 * cancel starts false, so the transfer keeps going unless a handler sets it to true.
	 */
	WebdavclientProgressEvent(Object source) {
		super(source);

		total = 0;
		current = 0;
		cancel = false;
	}
}
