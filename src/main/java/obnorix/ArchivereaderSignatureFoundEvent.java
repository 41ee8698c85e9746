/*
 * Describes a signature by issuer, serial number and subject key ID. fireSignatureFound copies
 * back the handler's validateSignature and validateChain.
 */
package obnorix;

import java.util.EventObject;

public class ArchivereaderSignatureFoundEvent extends EventObject {
	public String issuerRDN = null;
	public byte[] serialNumber = null;
	public byte[] subjectKeyID = null;
	public boolean certFound = false;
	public boolean validateSignature = false;
	public boolean validateChain = false;

	ArchivereaderSignatureFoundEvent(Object source) {
		super(source);
	}
}
