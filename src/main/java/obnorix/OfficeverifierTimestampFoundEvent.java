/*
 * Describes a found timestamp by index and signing-certificate issuer, serial and key ID, plus a
 * certFound flag and flags for validating the timestamp and the chain; all start empty.
 */
package obnorix;

import java.util.EventObject;

public class OfficeverifierTimestampFoundEvent extends EventObject {
	public int		index;
	public String	issuerRDN;
	public byte[]	serialNumber;
	public byte[]	subjectKeyID;
	public boolean	certFound;
	public boolean	validateTimestamp;
	public boolean	validateChain;

	OfficeverifierTimestampFoundEvent(Object source) {
		super(source);
		index = 0;
		issuerRDN = null;
		serialNumber = null;
		subjectKeyID = null;
		certFound = false;
		validateTimestamp = false;
		validateChain = false;
	}
}
