package obnorix;

import java.util.EventObject;

/**
 * Event for supplying a timestamp externally; the handler may fill timestampResponse and set
 * suppressDefault to skip the built-in exchange.
 */
public class OfficesignerTimestampRequestEvent extends EventObject {
	/**
	 * TSA service URL.
	*/
	public String TSA;

	/**
	 * Preformatted timestamp request.
The event handler may alter the request or its parameters.
	*/
	public String timestampRequest;

	/**
	 * Timestamp response provided by the event handler.
This parameter is empty when an event is fired.
	*/
	public String timestampResponse;

	/**
	 * Indicates whether the built-in timestamp acquisition
exchange should be suppressed.
	*/
	public boolean suppressDefault;

	/**
	 * All outputs start empty and suppressDefault false, so the built-in exchange runs unless a
	 * handler opts out.
	 */
	OfficesignerTimestampRequestEvent(Object source) {
		super(source);
		TSA = null;
		timestampRequest = null;
		timestampResponse = null;
		suppressDefault = false;
	}
}
