package obnorix;

import java.util.EventObject;

/**
 * Reports a validated timestamp: the signer certificate identity, the time it was generated, and
 * separate codes for the timestamp and its chain.
 */
public class OfficeverifierTimestampValidatedEvent extends EventObject {
	/**
	 * Index of the timestamp that was validated.
	*/
	public int index;

	/**
	 * Issuer of the signing certificate (RDN).
	*/
	public String issuerRDN;

	/**
	 * Serial number of the signing certificate.
	*/
	public byte[] serialNumber;

	/**
	 * SubjectKeyID of the signing certificate.
	*/
	public byte[] subjectKeyID;

	/**
	 * Time when the timestamp was generated.
	*/
	public String time;

	/**
	 * Timestamp validity status.
	*/
	public int validationResult;

	/**
	 * The status of the certificate chain.
	*/
	public int chainValidationResult;

	/**
	 * Additional information about the chain status.
	*/
	public int chainValidationDetails;

	/**
	 * Codes start at zero and references at null until the verifier fills them.
	 */
	OfficeverifierTimestampValidatedEvent(Object source) {
		super(source);
		index = 0;
		issuerRDN = null;
		serialNumber = null;
		subjectKeyID = null;
		time = null;
		validationResult = 0;
		chainValidationResult = 0;
		chainValidationDetails = 0;
	}
}
