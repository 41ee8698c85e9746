/*
 * Event object carrying a text string with an integer textType, an integer level and a path, all
 * zero or null initially.
 */
package obnorix;

public class XadessignerFormatTextEvent extends java.util.EventObject
{
	public String text; 
	public int textType; 
	public int level; 
	public String path; 

	XadessignerFormatTextEvent(Object source)
	{
		super(source);
		this.text = null;
		this.textType = 0;
		this.level = 0;
		this.path = null;
	}
}
