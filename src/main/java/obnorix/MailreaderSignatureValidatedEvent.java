/*
 * Carries a signature's issuer RDN, serial number, subject key ID and validation result to the
 * listener.
 */
package obnorix;

public class MailreaderSignatureValidatedEvent extends java.util.EventObject {


	
	public java.lang.String issuerRDN = null;
	
	public byte[] serialNumber = null;
	
	public byte[] subjectKeyID = null;
	
	public int validationResult = 0;
	
	// Constructors

	
	MailreaderSignatureValidatedEvent(Object source) {
	super(source);
}

	
}
