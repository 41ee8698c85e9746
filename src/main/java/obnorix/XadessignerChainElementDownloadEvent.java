/*
 * Event object for a chain element download: kind, certificate and CA RDNs, location and action,
 * all zero or null when constructed.
 */
package obnorix;

public class XadessignerChainElementDownloadEvent extends java.util.EventObject
{
	public int kind; 
	public String certRDN; 
	public String CACertRDN; 
	public String location; 
	public int action; 

	XadessignerChainElementDownloadEvent(Object source)
	{
		super(source);
		this.kind = 0;
		this.certRDN = null;
		this.CACertRDN = null;
		this.location = null;
		this.action = 0;
	}
}
