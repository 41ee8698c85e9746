package obnorix;

import java.util.EventObject;

/**
 * Event per signature verified; validationResult is an int whose meaning comes from the
 * component's constants.
 */
public class XadesverifierSignatureValidatedEvent extends EventObject {

	/**
	*  Index of the signature being processed.
	*/
	public int sigIndex;

	/**
	*  Issuer RDN of the certificate used to make the signature.
	*/
	public String issuerRDN;

	/**
	*  Serial number of the certificate used to make the signature.
	*/
	public byte[] serialNumber;

	/**
	*  Subject key identifier of the certificate used to make the signature.
	*/
	public byte[] subjectKeyID;

	/**
	*  This is the result of signature verification.
	*/
	public int validationResult;

	/**
	 * validationResult starts at 0 and is overwritten by the component before listeners see it.
	 */
	XadesverifierSignatureValidatedEvent(Object sender) {
		super(sender);
		sigIndex = 0;
		issuerRDN = null;
		serialNumber = null;
		subjectKeyID = null;
		validationResult = 0;
	}

}
