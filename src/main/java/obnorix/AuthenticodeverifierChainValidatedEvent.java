package obnorix;

import java.util.EventObject;

/**
 * This event allows assessing the certificate chains for the signatures and timestamps being validated.
 *
 */
public class AuthenticodeverifierChainValidatedEvent extends EventObject {

	/** 
	 * Contains a signing certificate subject. 
	*/
	public String subjectRDN;

	/**
	 * Use this parameter to view and store the result of the validation session. <br>
	 * The values are:
	 * <ul><li>0 cvtValid - the chain is valid 
	 * <li>1 cvtValidButUntrusted - the chain is seemingly valid but does not link up to a trusted source 
	 * <li>2 cvtInvalid - the chain isn't valid 
	 * <li>3 cvtCantBeEstablished - the chain's validity could not be proven 
	 * </ul>
	*/
	public int validationResult;

	/**
	 * Holds additional information on the chain's status.
	*/
	public int validationDetails;

	/**
	 * Created inside the package only; validationResult uses the 0 to 3 codes listed above,
	 * matching the cvt constants in CAdESSignature.
	 */
	AuthenticodeverifierChainValidatedEvent(Object obj) {
		super(obj);
	}
}
