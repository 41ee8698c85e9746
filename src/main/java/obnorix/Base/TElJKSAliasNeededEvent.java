/*
 * Wraps a callback that receives an X.509 certificate and a TSBString and returns a boolean.
 * invoke forwards both arguments to the bound method through the base class and unboxes the
 * result. The Callback constructor binds the interface method by its name and parameter types.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TElJKSAliasNeededEvent extends FpcBaseProcVarType
{
    public interface Callback
    {
        boolean tElJKSAliasNeededEventCallback(TElX509Certificate certificate, TSBString string);
    }

    public final boolean invoke(TElX509Certificate certificate, TSBString string)
    {
        return (boolean) invokeObjectFunc(new Object[]{certificate, string});
    }

    public TElJKSAliasNeededEvent()
    {
        super();
    }

    public TElJKSAliasNeededEvent(TMethod paramTMethod)
    {
        super(paramTMethod);
    }

    public TElJKSAliasNeededEvent(Object object, String name, Class paramTypes[])
    {
        super(object, name, paramTypes);
    }

    public TElJKSAliasNeededEvent(Callback callback)
    {
        super(callback, "tElJKSAliasNeededEventCallback", new Class[]{TElX509Certificate.class, TSBString.class});
    }
}
