/*
 * Carries a password request's purpose, plus password and cancel fields the handler may change.
 */
package obnorix;

public class CryptokeymanagerPasswordNeededEvent extends java.util.EventObject
{
    public String neededFor = null;
    public String password = null;
    public boolean cancel = false;

    CryptokeymanagerPasswordNeededEvent(Object who)
    {
        super(who);
    }
}
