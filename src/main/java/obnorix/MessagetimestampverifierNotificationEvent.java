/*
 * Notification event holding an event ID and parameter, filled in by fireNotification before it
 * reaches the listener.
 */
package obnorix;

public class MessagetimestampverifierNotificationEvent extends java.util.EventObject
{

		public String eventID = null;
                public String eventParam = null;




        MessagetimestampverifierNotificationEvent(Object source)
        {
                super(source);
        }
}
