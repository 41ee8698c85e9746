/*
 * Carries the issuer RDN, serial number and subject key ID that
 * Mailreader.fireDecryptionInfoNeeded passes to the listener.
 */
package obnorix;

public class MailreaderDecryptionInfoNeededEvent extends java.util.EventObject {


	
	public java.lang.String issuerRDN = null;
	
	public byte[] serialNumber = null;
	
	public byte[] subjectKeyID = null;
	
	// Constructors

	
	MailreaderDecryptionInfoNeededEvent(Object source) {
	super(source);
}

	
}
