/*
 * Receives every Mailreader event, with one method per event type; Mailreader holds at most one
 * such listener and calls these methods directly from its fire methods, reporting handler failures
 * through error.
 */
package obnorix;

public interface MailreaderEventListener extends java.util.EventListener {
	
	public void supercoreIntercept(MailreaderSupercoreInterceptEvent event);
	
	public void chainValidated(MailreaderChainValidatedEvent event);
	
	public void decryptionInfoNeeded(MailreaderDecryptionInfoNeededEvent event);
	
	public void error(MailreaderErrorEvent event);
	
	public void externalDecrypt(MailreaderExternalDecryptEvent event);
	
	public void notification(MailreaderNotificationEvent event);
	
	public void signatureFound(MailreaderSignatureFoundEvent event);
	
	public void signatureValidated(MailreaderSignatureValidatedEvent event);
	
}
