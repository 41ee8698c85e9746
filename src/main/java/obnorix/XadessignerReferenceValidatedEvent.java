/*
 * Event object reporting one reference by index, ID, URI and refType, with a digestValid flag that
 * starts false until something sets it.
 */
package obnorix;

public class XadessignerReferenceValidatedEvent extends java.util.EventObject
{
	public int referenceIndex; 
	public String ID; 
	public String URI; 
	public String refType; 
	public boolean digestValid; 

	XadessignerReferenceValidatedEvent(Object source)
	{
		super(source);
		this.referenceIndex = 0;
		this.ID = null;
		this.URI = null;
		this.refType = null;
		this.digestValid = false;
	}
}
