package obnorix;

import java.util.EventObject;

/**
 * This event is fired when data is received by the server.
 */
public class DtlsserverDataEvent extends EventObject{

	/**
	 * 
	 * This parameter contains the ID of the connected client.
	 * 
	 */
	public long connectionID = 0L;

	/**
	 * 
	 * The data received from the client is returned in this parameter.
	 * 
	 */
	public byte [] buffer = null;

	/**
	 * Package-private; connectionID and buffer are set by the server before the handler runs.
	 */
	DtlsserverDataEvent(Object eventObject) {
		super(eventObject);
	}
}
