package obnorix;

import java.util.EventObject;

/**
 * <p>The client fires this event during the lengthy operations such as I/O
 * operations.</p>
 */
public class SoapclientProgressEvent extends EventObject {
	/**
	 * Package-private constructor; cancel starts false, so leaving it unchanged lets the operation
	 * continue, and current is compared against total.
	 */
	SoapclientProgressEvent(Object source) {
		super(source);
	}

	/**
	 *<i>Total number of bytes to be sent.</i>
	 */
	public long total = 0;
	/**
	 *<i>Total number of bytes sent so far.</i>
	 */
	public long current = 0;
	/**
	 *<i>Parameter which can be set to True to cancel the operation.
	 * By default it is set by the component to False.</i>
	 */
	public boolean cancel = false;
}
