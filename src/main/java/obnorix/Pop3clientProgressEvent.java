package obnorix;

import java.util.EventObject;

/**
 * Reports the progress of connection attempts, data transfer operations, and TLS handshake.
 */
public class Pop3clientProgressEvent extends EventObject
{

	/**
	 * The total number of "progress steps" for the operation underway.
	 */
	public long total = 0L;

	/**
	 * The number of "progress steps" that have been completed by the operation underway.
	 */
	public long current = 0L;

	/**
	 * Set this parameter to True to stop the operation that is in process.
	 */
	public boolean cancel = false;

	/**
	 * Package-private constructor. The total and current fields start at zero, and cancel starts
	 * false unless a handler sets it.
	 */
	Pop3clientProgressEvent(Object source) {
		super(source);
	}
}
