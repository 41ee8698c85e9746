/*
 * Cadesverifier event for a found signature: scope, issuer RDN, serial and subject key ID bytes,
 * and certFound, last, validateSignature and validateChain flags. Every field starts as zero, null
 * or false.
 */
package obnorix;

import java.util.EventObject;

public class CadesverifierSignatureFoundEvent extends EventObject {
	public int scope = 0;
	public String issuerRDN = null;
	public byte[] serialNumber = null;
	public byte[] subjectKeyID = null;
	public boolean certFound = false;
	public boolean last = false;
	public boolean validateSignature = false;
	public boolean validateChain = false;

	CadesverifierSignatureFoundEvent(Object source) {
		super(source);
	}
}
