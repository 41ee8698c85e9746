/*
 * Event object with an integer kind and two RDN strings; only code in this package can construct
 * it.
 */
package obnorix;

public class XadessignerChainElementNeededEvent extends java.util.EventObject
{
	public int kind; 
	public String certRDN; 
	public String CACertRDN; 

	XadessignerChainElementNeededEvent(Object source)
	{
		super(source);
		this.kind = 0;
		this.certRDN = null;
		this.CACertRDN = null;
	}
}
