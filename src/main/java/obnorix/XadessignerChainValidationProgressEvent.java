/*
 * Event object whose kind is a string, unlike the integer kind of the chain element events, plus
 * two RDNs and an action code.
 */
package obnorix;

public class XadessignerChainValidationProgressEvent extends java.util.EventObject
{
	public String eventKind; 
	public String certRDN; 
	public String CACertRDN; 
	public int action; 

	XadessignerChainValidationProgressEvent(Object source)
	{
		super(source);
		this.eventKind = null;
		this.certRDN = null;
		this.CACertRDN = null;
		this.action = 0;
	}
}
