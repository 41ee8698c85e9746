package obnorix;

import java.util.EventObject;

/**
 * Event per signature found; validateSignature and validateChain start false, so both checks are
 * skipped unless a listener sets them to true.
 */
public class XadesverifierSignatureFoundEvent extends EventObject {

	/**
	*  Index of the signature within the signature collection.
	*/
	public int index;

	/**
	*  Issuer RDN of the certificate used to create this signature.
	*/
	public String issuerRDN;

	/**
	*  Serial number of the certificate used to created this signature.
	*/
	public byte[] serialNumber;

	/**
	*  Subject key identifier of the certificate used to create this signature.
	*/
	public byte[] subjectKeyID;

	/**
	*  Specifies whether a matching certificate was found for this signature.
	*/
	public boolean certFound;

	/**
	*  Set the parameter to true to force validation of this signature. Having this option unset by the default provides better performance.
	*/
	public boolean validateSignature;

	/**
	*  Set the parameter to true to force X.509 chain verification for this signature's certificate. Having this option unset by the default provides better performance.
	*/
	public boolean validateChain;

	/**
	 * All fields start at their zero or null defaults; the component fills them in before firing.
	 */
	XadesverifierSignatureFoundEvent(Object sender) {
		super(sender);
		index = 0;
		issuerRDN = null;
		serialNumber = null;
		subjectKeyID = null;
		certFound = false;
		validateSignature = false;
		validateChain = false;
	}

}
