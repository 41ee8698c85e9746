/*
 * Event object with a host string and a CANames string, both null when constructed.
 */
package obnorix;

public class XadessignerTLSCertNeededEvent extends java.util.EventObject
{
	public String host; 
	public String CANames; 

	XadessignerTLSCertNeededEvent(Object source)
	{
		super(source);
		this.host = null;
		this.CANames = null;
	}
}
