package obnorix;

import java.util.EventObject;

/**
 * The validator notifies the app on its chain validation stage with this event.
 *
 */
public class AuthenticodesignerChainValidationProgressEvent extends EventObject {

	/** 
	 * Contains the event kind.
	*/
	public String eventKind;

	/**
	 * Contains the DNs of the chain element.
	*/
	public String certRDN;

	/**
	 * Contains the DNs of the issuing CA certificate.
	*/
	public String CACertRDN;

	/**
	 * Use this parameter to pass your decision concerning the chain validation to the component.
	*/
	public int action;

	/**
	 * Created inside the package only; the component reads action back after the handler returns.
	 */
	AuthenticodesignerChainValidationProgressEvent(Object obj) {
		super(obj);
	}
}
