/*
 * Event object with public ID and parameter strings, null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class RndNotificationEvent extends EventObject
{
	public String eventID = null;
	public String eventParam = null;

	RndNotificationEvent(Object source)
	{
		super( source );
	}
}
