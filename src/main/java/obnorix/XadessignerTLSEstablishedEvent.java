/*
 * Event object describing a TLS connection by host, version, ciphersuite and connectionId bytes,
 * with an abort flag that starts false.
 */
package obnorix;

public class XadessignerTLSEstablishedEvent extends java.util.EventObject
{
	public String host; 
	public String version; 
	public String ciphersuite; 
	public byte[] connectionId; 
	public boolean abort; 

	XadessignerTLSEstablishedEvent(Object source)
	{
		super(source);
		this.host = null;
		this.version = null;
		this.ciphersuite = null;
		this.connectionId = null;
		this.abort = false;
	}
}
