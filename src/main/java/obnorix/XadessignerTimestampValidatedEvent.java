package obnorix;

import java.util.EventObject;

/**
 * Event raised after a timestamp is validated; the result fields are plain ints whose meaning
 * comes from the component's constants.
 */
public class XadessignerTimestampValidatedEvent extends EventObject {

	/**
	*  Index of the certificate within the timestamp collection.
	*/
	public int index;

	/**
	*  Issuer RDN of the certificate of the timestamp unit.
	*/
	public String issuerRDN;

	/**
	*  Serial number of the timestamp unit.
	*/
	public byte[] serialNumber;

	/**
	*  Subject key identifier of the certificate of the timestamp unit.
	*/
	public byte[] subjectKeyID;

	/**
	*  Timestamp string.
	*/
	public String time;

	/**
	*  The outcome of the timestamp validation, valid if the timestamp is verified to be intact and issued by a trusted TSA, invalid if the timestamp is corrupted, or a TS verification failure occurred.
	*/
	public int validationResult;

	/**
	*  The outcome of the timestamp's certificate chain validation, can be valid, invalid, cannot be established and unknown.
	*/
	public int chainValidationResult;

	/**
	*  Additional details about the chain validation process, the sum of one or several predefined values (kvd-).
	*/
	public int chainValidationDetails;

	/**
	 * The result fields start at 0 and hold whatever the component writes before firing;
	 * chainValidationDetails is a sum of flags, so test it bit by bit rather than for equality.
	 */
	XadessignerTimestampValidatedEvent(Object sender) {
		super(sender);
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
