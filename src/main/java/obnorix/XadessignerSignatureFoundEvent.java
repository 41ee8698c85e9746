/*
 * Event object identifying a signature by index, issuer RDN, serial number and subject key ID,
 * plus three boolean flags.
 */
package obnorix;

public class XadessignerSignatureFoundEvent extends java.util.EventObject
{
	public int index; 
	public String issuerRDN; 
	public byte[] serialNumber; 
	public byte[] subjectKeyID; 
	public boolean certFound; 
	/**
	 * validateSignature and validateChain both start false; being public, a listener can set
	 * either one.
	 */
	public boolean validateSignature; 
	public boolean validateChain; 

	XadessignerSignatureFoundEvent(Object source)
	{
		super(source);
		this.index = 0;
		this.issuerRDN = null;
		this.serialNumber = null;
		this.subjectKeyID = null;
		this.certFound = false;
		this.validateSignature = false;
		this.validateChain = false;
	}
}
