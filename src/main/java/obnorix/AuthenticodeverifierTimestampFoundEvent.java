package obnorix;

import java.util.EventObject;

/**
 * The verifier fires this event upon parsing an Authenticode timestamp.
 *
 */
public class AuthenticodeverifierTimestampFoundEvent extends EventObject {

	/** 
	 * RDNs of the issuing CA of the timestamping certificate. 
	*/
	public String issuerRDN;

	/**
	 * Serial number of the timestamping certificate.
	*/
	public byte[] serialNumber;

	/**
	 * If present, specifies the subject key identifier of the timestamping certificate.
	*/
	public byte[] subjectKeyID;

	/**
	 * Indicates whether the timestamping certificate was found.
	 *
	*/
	public boolean certFound;

	/**
	 * Use this parameter to specify if you would like the timestamp to be validated cryptographically. 
	*/
	public boolean validateTimestamp;

	/**
	 * Use this parameter to specify if you would like the timestamping certificate's chain to be validated.
	 *
	*/
	public boolean validateChain;

	/**
	 * Created inside the package only; certFound tells whether the timestamping certificate was
	 * located, and the handler sets validateTimestamp and validateChain.
	 */
	AuthenticodeverifierTimestampFoundEvent(Object obj) {
		super(obj);
	}
}
