/*
 * Carries one external decryption request; Mailreader copies data in before calling the handler
 * and copies the handler's data value back to the engine afterwards.
 */
package obnorix;

public class MailreaderExternalDecryptEvent extends java.util.EventObject {


	
	public java.lang.String operationId = null;
	
	public java.lang.String algorithm = null;
	
	public java.lang.String pars = null;
	
	public java.lang.String encryptedData = null;
	
	public java.lang.String data = null;
	
	// Constructors

	
	MailreaderExternalDecryptEvent(Object source) {
	super(source);
}

	
}
