/*
 * Event object naming a reference by its integer index and its URI, initially zero and null.
 */
package obnorix;

public class XadessignerResolveReferenceEvent extends java.util.EventObject
{
	public int referenceIndex; 
	public String URI; 

	XadessignerResolveReferenceEvent(Object source)
	{
		super(source);
		this.referenceIndex = 0;
		this.URI = null;
	}
}
