/*
 * Event object with one public cancel flag that starts as false.
 */
package obnorix;

public class XadessignerDocumentLoadedEvent extends java.util.EventObject
{
	public boolean cancel; 

	XadessignerDocumentLoadedEvent(Object source)
	{
		super(source);
		this.cancel = false;
	}
}
