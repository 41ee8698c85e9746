/*
 * Wraps a procedure with no parameters and no result. It can be bound from a Callback, a named
 * method or a TMethod, and invoke calls it with an empty argument array.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSecureClientMethod extends FpcBaseProcVarType
{
    public interface Callback
    {
        void tSecureClientMethodCallback();
    }

    public TSecureClientMethod()
    {
    }

    public TSecureClientMethod(Object sender, String implMethodName, Class instantiatedMethodType[])
    {
        super(sender, implMethodName, instantiatedMethodType);
    }

    public TSecureClientMethod(TMethod pm)
    {
        super(pm);
    }

    public TSecureClientMethod(Callback callback)
    {
        // new Class[0] tells the binding that the target method takes no parameters.
        FpcBaseProcVarType pv = new FpcBaseProcVarType(callback, "tSecureClientMethodCallback", new Class[0]);
        pv.method.fpcDeepCopy(method);
    }

    public final void invoke()
    {
        invokeObjectFunc(new Object[0]);
    }

}
