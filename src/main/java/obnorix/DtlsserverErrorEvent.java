package obnorix;

import java.util.EventObject;

/**
 * This event is fired in case of exceptional conditions.
 */
public class DtlsserverErrorEvent extends EventObject{

	/**
	 * 
	 * This parameter contains the ID of the client associated with the event.
	 * 
	 */
	public long connectionID = 0L;

	/**
	 * 
	 * Contains the error code.
	 * 
	 */
	public int errorCode = 0;

	/**
	 * 
	 * Contains a description of the error.
	 * 
	 */
	public String description = null;

	/**
	 * Package-private. When a handler throws, connectionID is left at 0 and errorCode is -1.
	 */
	DtlsserverErrorEvent(Object eventObject) {
		super(eventObject);
	}
}
