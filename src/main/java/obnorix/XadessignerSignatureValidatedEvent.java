/*
 * Event object with the same index, issuer RDN, serial number and subject key ID fields as the
 * signature-found event, plus an integer validationResult instead of its boolean flags.
 */
package obnorix;

public class XadessignerSignatureValidatedEvent extends java.util.EventObject
{
	public int index; 
	public String issuerRDN; 
	public byte[] serialNumber; 
	public byte[] subjectKeyID; 
	public int validationResult; 

	XadessignerSignatureValidatedEvent(Object source)
	{
		super(source);
		this.index = 0;
		this.issuerRDN = null;
		this.serialNumber = null;
		this.subjectKeyID = null;
		this.validationResult = 0;
	}
}
