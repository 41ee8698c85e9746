/*
 * Cadesverifier event for a found timestamp: type, time, issuer RDN, serial and subject key ID
 * bytes, plus certFound, last, validateTimestamp and validateChain flags. All four flags start
 * false.
 */
package obnorix;

import java.util.EventObject;

public class CadesverifierTimestampFoundEvent extends EventObject {
	public int timestampType = 0;
	public String time = null;
	public String issuerRDN = null;
	public byte[] serialNumber = null;
	public byte[] subjectKeyID = null;
	public boolean certFound = false;
	public boolean last = false;
	public boolean validateTimestamp = false;
	public boolean validateChain = false;

	CadesverifierTimestampFoundEvent(Object source) {
		super(source);
	}
}
