package obnorix;

import java.util.EventObject;

/**
 * The verifier fires this event upon parsing an Authenticode signature and locating the signing certificate's searching parameters.
 *
 */
public class AuthenticodeverifierSignatureFoundEvent extends EventObject {

	/** 
	 * RDNs of the issuing CA of the signing certificate. 
	*/
	public String issuerRDN;

	/**
	 * Serial number of the signing certificate.
	*/
	public byte[] serialNumber;

	/**
	 * If present, specifies the subject key identifier of the signing certificate.
	*/
	public byte[] subjectKeyID;

	/**
	 * Indicates whether the signing certificate was found.
	 *
	*/
	public boolean certFound;

	/**
	 * Use this parameter to specify if you would like the signature to be validated cryptographically. 
	*/
	public boolean validateSignature;

	/**
	 * Use this parameter to specify if you would like the signing certificate's chain to be validated.
	*/
	public boolean validateChain;

	/**
	 * Created inside the package only; certFound tells whether issuerRDN, serialNumber and
	 * subjectKeyID located the certificate, and the handler sets the two validate flags.
	 */
	AuthenticodeverifierSignatureFoundEvent(Object obj) {
		super(obj);
	}
}
