/*
 * Wraps a handler that takes a sender, a client id, a grant type and a TSBBoolean as a
 * procedure-variable object. The target comes from a Callback, an owner plus method name, or an
 * existing TMethod, and invoke forwards its four arguments to that target.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBOAuth2GrantTypeRequestedEvent extends FpcBaseProcVarType
{
    public TSBOAuth2GrantTypeRequestedEvent()
    {
    }

    public TSBOAuth2GrantTypeRequestedEvent(Object owner, String methodName, Class[] args)
    {
        super(owner, methodName, args);
    }

    public TSBOAuth2GrantTypeRequestedEvent(TMethod copyFrom)
    {
        super(copyFrom);
    }

    /**
     * The method name and the four Class entries must match Callback's single method in spelling,
     * order and types, or the binding will not describe that method.
     */
    public TSBOAuth2GrantTypeRequestedEvent(Callback callback)
    {
        // build a temporary procvar bound to the callback and deep-copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsboAuth2GrantTypeRequestedEventCallback", new Class[] {TObject.class, String.class, String.class, TSBBoolean.class});
        type.method.fpcDeepCopy(method);
    }

    public interface Callback
    {
        void tsboAuth2GrantTypeRequestedEventCallback(TObject sender, String clientId, String grantType, TSBBoolean allowed);
    }

    /**
     * Arguments go into the Object array in declared order, which must stay in step with the Class
     * list in the Callback constructor.
     */
    public final void invoke(TObject sender, String clientId, String grantType, TSBBoolean allowed)
    {
        invokeObjectFunc(new Object[] {sender, clientId, grantType, allowed});
    }
}
