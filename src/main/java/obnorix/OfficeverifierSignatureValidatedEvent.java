/*
 * Reports one signature's validation result alongside its index and the signer certificate's
 * issuer, serial number and key ID; all start empty.
 */
package obnorix;

import java.util.EventObject;

public class OfficeverifierSignatureValidatedEvent extends EventObject {
	public int		index;
	public String	issuerRDN;
	public byte[]	serialNumber;
	public byte[]	subjectKeyID;
	public int		validationResult;

	OfficeverifierSignatureValidatedEvent(Object source) {
		super(source);
		index = 0;
		issuerRDN = null;
		serialNumber = null;
		subjectKeyID = null;
		validationResult = 0;
	}
}
