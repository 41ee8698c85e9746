package obnorix;

import java.util.EventObject;

/**
 * Once the signature is cryptographically validated, and its certificate's chain is validated as well (if requested), the component reports the signature's validity information.
 *
 */
public class AuthenticodeverifierSignatureValidatedEvent extends EventObject {

	/** 
	 * Contains the comma-separated relative DN of the signing certificate's issuer.
	*/
	public String issuerRDN;

	/**
	 * Contains the signing certificate's serial number.
	*/
	public byte[] serialNumber;

	/**
	 * Contains the signing certificate's subject key identifier.
	*/
	public byte[] subjectKeyID;

	/**
	 * Upon completing the signature validation, this parameter holds the signature's status.<br>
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
	 * Created inside the package only; validationResult uses codes 0 to 4, matching the svt
	 * constants in CAdESSignature.
	 */
	AuthenticodeverifierSignatureValidatedEvent(Object obj) {
		super(obj);
	}
}
