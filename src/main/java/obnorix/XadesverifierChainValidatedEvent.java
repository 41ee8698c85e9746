package obnorix;

import java.util.EventObject;

/**
 * Event per certificate chain validated; validationDetails is a sum of flags, so test it bitwise.
 */
public class XadesverifierChainValidatedEvent extends EventObject {

	/**
	*  Index of the certificate within the signature's certificate collection.
	*/
	public int index;

	/**
	*  The subject RDN of the processed certificate.
	*/
	public String subjectRDN;

	/**
	*  The outcome of the chain validation (valid/invalid/cannot be established/unknown).
	*/
	public int validationResult;

	/**
	*  Details of the chain validation outcome. Contains the sum of applicable vd- flags.
	*/
	public int validationDetails;

	/**
	 * Results start at 0 and are overwritten by the component before listeners see them.
	 */
	XadesverifierChainValidatedEvent(Object sender) {
		super(sender);
		index = 0;
		subjectRDN = null;
		validationResult = 0;
		validationDetails = 0;
	}

}
