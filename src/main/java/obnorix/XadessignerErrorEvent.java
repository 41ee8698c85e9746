/*
 * Event object pairing an integer error code with a text description, initially zero and null.
 */
package obnorix;

public class XadessignerErrorEvent extends java.util.EventObject
{
	public int errorCode; 
	public String description; 

	XadessignerErrorEvent(Object source)
	{
		super(source);
		this.errorCode = 0;
		this.description = null;
	}
}
