/*
 * Event object naming a server host and IP address, with an accept flag that starts false.
 */
package obnorix;

public class XadessignerTLSCertValidateEvent extends java.util.EventObject
{
	public String serverHost; 
	public String serverIP; 
	public boolean accept; 

	XadessignerTLSCertValidateEvent(Object source)
	{
		super(source);
		this.serverHost = null;
		this.serverIP = null;
		this.accept = false;
	}
}
