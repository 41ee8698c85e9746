/*
 * Wraps a callback that takes a title string and a TSBString and returns a boolean. invoke passes
 * both arguments through the base class and unboxes the result. The Callback constructor binds
 * tElJKSPasswordEventCallback by name and parameter types.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TElJKSPasswordEvent extends FpcBaseProcVarType
{
    public interface Callback
    {
        boolean tElJKSPasswordEventCallback(String title, TSBString string);
    }

    public final boolean invoke(String title, TSBString string)
    {
        return (boolean) invokeObjectFunc(new Object[]{title, string});
    }

    public TElJKSPasswordEvent()
    {
        super();
    }

    public TElJKSPasswordEvent(TMethod paramTMethod)
    {
        super(paramTMethod);
    }

    public TElJKSPasswordEvent(Object object, String name, Class paramTypes[])
    {
        super(object, name, paramTypes);
    }

    public TElJKSPasswordEvent(Callback callback)
    {
        super(callback, "tElJKSPasswordEventCallback", new Class[]{String.class, TSBString.class});
    }
}
