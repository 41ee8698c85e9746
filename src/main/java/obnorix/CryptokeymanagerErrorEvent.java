/*
 * Carries an error code and description for the Error event.
 */
package obnorix;

public class CryptokeymanagerErrorEvent extends java.util.EventObject
{
    public int errorCode = 0;
    public String description = null;

    CryptokeymanagerErrorEvent(Object who)
    {
        super(who);
    }
}
