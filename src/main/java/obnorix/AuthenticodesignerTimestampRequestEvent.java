package obnorix;

import java.util.EventObject;

/**
 * This event notifies the app on intent of the component to send the timestamp request to the timestamping authority.
 * The event handler allows the application fine control over the operation by obtaining access to the timestamp request itself and its response. This can be helpful if you have special timestamping requirements.
 *
 */
public class AuthenticodesignerTimestampRequestEvent extends EventObject {

	/** 
	 * Contains the address of the timestamping authority. 
	*/
	public String TSA;

	/**
	 * Contains the timestamping request meant for the timestamping authority.  
	*/
	public String timestampRequest;

	/**
	 * Use this parameter to supply the component with the response of the timestamping authority.  
	*/
	public String timestampResponse;

	/**
	 * If you process the timestamping requests and responses on your own, set this parameter to true. For the component to perform the timestamping operation automatically, leave the parameter value intact.
	 *
	*/
	public boolean suppressDefault;

	/**
	 * Created inside the package only; a handler that sets suppressDefault to true must supply
	 * timestampResponse for the request sent to TSA, otherwise the component timestamps by itself.
	 */
	AuthenticodesignerTimestampRequestEvent(Object obj) {
		super(obj);
	}
}
