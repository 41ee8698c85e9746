/*
 * Describes a found signature by index and signer-certificate issuer, serial and key ID, plus a
 * certFound flag and flags for validating the signature and the chain.
 */
package obnorix;

import java.util.EventObject;

public class OfficeverifierSignatureFoundEvent extends EventObject {
	public int		index;
	public String	issuerRDN;
	public byte[]	serialNumber;
	public byte[]	subjectKeyID;
	public boolean	certFound;
	public boolean	validateSignature;
	public boolean	validateChain;

	OfficeverifierSignatureFoundEvent(Object source) {
		super(source);
		index = 0;
		issuerRDN = null;
		serialNumber = null;
		subjectKeyID = null;
		certFound = false;
		validateSignature = false;
		validateChain = false;
	}
}
