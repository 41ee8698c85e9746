package obnorix;

import java.util.EventObject;

/**
 * Event per timestamp found; the two validate flags start false, so a timestamp is neither
 * validated nor chain-checked unless a listener sets them to true.
 */
public class XadessignerTimestampFoundEvent extends EventObject {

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
	 * Constructor is package-private, so only code in this package creates these events; every
	 * field starts at its zero or null default.
	 */
	XadessignerTimestampFoundEvent(Object sender) {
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
