/*
 * Event object for one element: whitespace strings for its start and end tags, an integer level, a
 * path and a hasChildElements flag.
 */
package obnorix;

public class XadessignerFormatElementEvent extends java.util.EventObject
{
	public String startTagWhitespace; 
	public String endTagWhitespace; 
	public int level; 
	public String path; 
	public boolean hasChildElements; 

	XadessignerFormatElementEvent(Object source)
	{
		super(source);
		this.startTagWhitespace = null;
		this.endTagWhitespace = null;
		this.level = 0;
		this.path = null;
		this.hasChildElements = false;
	}
}
