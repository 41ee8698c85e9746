/*
 * Carries one validated timestamp's index, signing-certificate issuer, serial and key ID, time,
 * and timestamp and chain results; the constructor starts every field at zero or null.
 */
package obnorix;

import java.util.EventObject;

public class OfficesignerTimestampValidatedEvent extends EventObject {
	public int		index;
	public String	issuerRDN;
	public byte[]	serialNumber;
	public byte[]	subjectKeyID;
	public String	time;
	public int		validationResult;
	public int		chainValidationResult;
	public int		chainValidationDetails;

	OfficesignerTimestampValidatedEvent(Object source) {
		super(source);
		index = 0;
		issuerRDN = null;
		serialNumber = null;
		subjectKeyID = null;
		time = null;
		validationResult = 0;
		chainValidationResult = 0;
		chainValidationDetails = 0;
	}
}
