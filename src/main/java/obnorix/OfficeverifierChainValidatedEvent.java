package obnorix;

import java.util.EventObject;

/**
 * Reports the outcome for one signature's chain; both status fields start at zero before they are
 * set.
 */
public class OfficeverifierChainValidatedEvent extends EventObject {
	/**
	 * Index of the signature that was validated.
	*/
	public int index;

	/**
	 * RDN of the latest certificate in the validated chain.
	*/
	public String subjectRDN;

	/**
	 * Validity status of the certificate.
	*/
	public int validationResult;

	/**
	 * Additional information about certificate status.
	*/
	public int validationDetails;

	/**
	 * Every field starts at a neutral value so an unfilled event carries no stale data.
	 */
	OfficeverifierChainValidatedEvent(Object source) {
		super(source);
		index = 0;
		subjectRDN = null;
		validationResult = 0;
		validationDetails = 0;
	}
}
