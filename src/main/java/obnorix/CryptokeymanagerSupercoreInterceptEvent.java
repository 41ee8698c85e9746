/*
 * Carries an operation id, identifier and object for the SupercoreIntercept callback.
 */
package obnorix;

public class CryptokeymanagerSupercoreInterceptEvent extends java.util.EventObject
{
    public String id;
    public Object obj;
    public int opId;

    CryptokeymanagerSupercoreInterceptEvent(Object who)
    {
        super(who);
    }
}
