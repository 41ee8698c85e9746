/*
 * Event object holding an integer kind, a byte array body and a URI, all empty when constructed.
 */
package obnorix;

public class XadessignerChainElementStoreEvent extends java.util.EventObject
{
	public int kind; 
	public byte[] body; 
	public String URI; 

	XadessignerChainElementStoreEvent(Object source)
	{
		super(source);
		this.kind = 0;
		this.body = null;
		this.URI = null;
	}
}
