package obnorix;

import java.util.EventObject;

/**
 * Event raised to obtain a timestamp; a listener may supply the response itself and set
 * suppressDefault.
 */
public class XadessignerTimestampRequestEvent extends EventObject {

	/**
	*  The URL of the Timestamping Authority.
	*/
	public String TSA;

	/**
	*  The timestamp request.
	*/
	public String timestampRequest;

	/**
	*  The timestamp response.
	*/
	public String timestampResponse;

	/**
	*  Set to true to suppress the component's default processing (the default is false).
	*/
	public boolean suppressDefault;

	/**
	 * suppressDefault starts false, so default processing runs unless a listener changes it.
	 */
	XadessignerTimestampRequestEvent(Object sender) {
		super(sender);
		TSA = null;
		timestampRequest = null;
		timestampResponse = null;
		suppressDefault = false;
	}

}
