/*
 * Event object carrying an eventID string and an eventParam string, both null when constructed.
 */
package obnorix;

public class XadessignerNotificationEvent extends java.util.EventObject
{
	public String eventID; 
	public String eventParam; 

	XadessignerNotificationEvent(Object source)
	{
		super(source);
		this.eventID = null;
		this.eventParam = null;
	}
}
