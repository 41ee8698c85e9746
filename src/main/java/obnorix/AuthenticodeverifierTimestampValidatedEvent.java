package obnorix;

import java.util.EventObject;

/**
 * Upon completing timestamp validation and assessing the chain validity (if requested), the component reports the timestamp's state.
 *
 */
public class AuthenticodeverifierTimestampValidatedEvent extends EventObject {

	/** 
	 * Contains the comma-separated relative DN of the timestamping certificate's issuer. 
	*/
	public String issuerRDN;

	/**
	 * Contains the timestamping certificate's serial number.
	 *
	*/
	public byte[] serialNumber;

	/**
	 * Contains the timestamping certificate's subject key identifier.
	 *
	*/
	public byte[] subjectKeyID;

	/**
	 * Contains the time of the timestamp.
	 *
	*/
	public String time;

	/**
	 * Contains the timestamp validation result. <br>
	 * The possible values:
	 * <ul><li>0 svtValid - the signature is valid 
	 * <li>1 svtUnknown - the signature's authenticity could not be proven 
	 * <li>2 svtCorrupted - the signature is invalid or corrupted 
	 * <li>3 svtSignerNotFound - the signer was not found 
	 * <li>4 svtFailure - failed to validate the signature 
	 * </ul>
	*/
	public int validationResult;

	/**
	 * Contains the chain validation result. <br>
	 * The possible values:
	 * <ul><li>0 cvtValid - the chain is valid 
	 * <li>1 cvtValidButUntrusted - the chain is seemingly valid but does not link up to a trusted source 
	 * <li>2 cvtInvalid - the chain isn't valid 
	 * <li>3 cvtCantBeEstablished - the chain's validity could not be proven 
	 * </ul>
	*/
	public int chainValidationResult;

	/**
	 * Holds additional information on the chain's status.
	*/
	public int chainValidationDetails;

	/**
	 * Created inside the package only; validationResult uses the svt codes 0 to 4 and
	 * chainValidationResult the cvt codes 0 to 3, both matching the constants in CAdESSignature.
	 */
	AuthenticodeverifierTimestampValidatedEvent(Object obj) {
		super(obj);
	}
}
