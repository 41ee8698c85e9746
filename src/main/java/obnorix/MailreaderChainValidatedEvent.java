/*
 * Carries the subject RDN and the integer result and details of a chain validation from
 * Mailreader.fireChainValidated to the listener.
 */
package obnorix;

public class MailreaderChainValidatedEvent extends java.util.EventObject {


	
	public java.lang.String subjectRDN = null;
	
	public int validationResult = 0;
	
	public int validationDetails = 0;
	
	// Constructors

	
	MailreaderChainValidatedEvent(Object source) {
	super(source);
}

	
}
