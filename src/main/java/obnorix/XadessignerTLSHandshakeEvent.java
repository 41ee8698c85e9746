/*
 * Event object with a host string and an abort flag that starts false.
 */
package obnorix;

public class XadessignerTLSHandshakeEvent extends java.util.EventObject
{
	public String host; 
	public boolean abort; 

	XadessignerTLSHandshakeEvent(Object source)
	{
		super(source);
		this.host = null;
		this.abort = false;
	}
}
