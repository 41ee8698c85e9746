package obnorix;

import java.util.EventObject;

/**
 * Event per timestamp found; validation and chain checks are skipped unless a listener sets the
 * matching flag to true.
 */
public class XadesverifierTimestampFoundEvent extends EventObject {

	/**
	*  Index of the timestamp within the timestamp collection.
	*/
	public int index;

	/**
	*  Issuer RDN of the certificate of the timestamp unit.
	*/
	public String issuerRDN;

	/**
	*  Serial number of the timestamp unit, which provided a timestamp.
	*/
	public byte[] serialNumber;

	/**
	*  Subject key identifier of the certificate of the timestamp unit.
	*/
	public byte[] subjectKeyID;

	/**
	*  Specifies whether a matching certificate was found for this timestamp.
	*/
	public boolean certFound;

	/**
	*  Set to true to force validation of this timestamp.
	*/
	public boolean validateTimestamp;

	/**
	*  Set to true to force X.509 chain verification for this timestamp.
	*/
	public boolean validateChain;

	/**
	 * Both validate flags start false; the remaining fields are zero or null until the component
	 * fills them in.
	 */
	XadesverifierTimestampFoundEvent(Object sender) {
		super(sender);
		index = 0;
		issuerRDN = null;
		serialNumber = null;
		subjectKeyID = null;
		certFound = false;
		validateTimestamp = false;
		validateChain = false;
	}

}
