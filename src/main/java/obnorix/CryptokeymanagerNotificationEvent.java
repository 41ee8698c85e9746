/*
 * Carries an event ID and parameter string for a Notification callback.
 */
package obnorix;

public class CryptokeymanagerNotificationEvent extends java.util.EventObject
{
    public String eventID = null;
    public String eventParam = null;

    CryptokeymanagerNotificationEvent(Object who)
    {
        super(who);
    }
}
