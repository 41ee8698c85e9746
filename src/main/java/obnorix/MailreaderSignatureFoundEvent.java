/*
 * Carries a found signature's identifiers and two validation flags that the handler may change;
 * Mailreader returns the flags to the engine afterwards.
 */
package obnorix;

public class MailreaderSignatureFoundEvent extends java.util.EventObject {


	
	public java.lang.String issuerRDN = null;
	
	public byte[] serialNumber = null;
	
	public byte[] subjectKeyID = null;
	
	public boolean certFound = false;
	
	public boolean validateSignature = false;
	
	public boolean validateChain = false;
	
	// Constructors

	
	MailreaderSignatureFoundEvent(Object source) {
	super(source);
}

	
}
