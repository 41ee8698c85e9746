/*
 * Holds a handler that gets the sender, a long connection id and a TElStringList of headers,
 * packaged as a procedure-variable object. The target can come from a Callback, an owner with a
 * method name, or a copied TMethod, and invoke hands the three arguments on through
 * invokeObjectFunc.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStringList;

public final class TSBSimpleHTTPSServerPreparedHeadersEvent extends FpcBaseProcVarType
{
    public TSBSimpleHTTPSServerPreparedHeadersEvent()
    {
    }

    public TSBSimpleHTTPSServerPreparedHeadersEvent(Object owner, String methodName, Class[] args)
    {
        super(owner, methodName, args);
    }

    public TSBSimpleHTTPSServerPreparedHeadersEvent(TMethod copyFrom)
    {
        super(copyFrom);
    }

    /**
     * The three Class entries must match the Callback method's parameter types and order.
     */
    public TSBSimpleHTTPSServerPreparedHeadersEvent(Callback callback)
    {
        // build a temporary procvar bound to the callback and deep-copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbSimpleHTTPSServerPreparedHeadersEventCallback", new Class[] {TObject.class, long.class, TElStringList.class});
        type.method.fpcDeepCopy(method);
    }

    public interface Callback
    {
        void tsbSimpleHTTPSServerPreparedHeadersEventCallback(TObject sender, long connection, TElStringList headers);
    }

    /**
     * The headers list reference is put into the array as is, so the handler gets the same
     * TElStringList object the caller passed.
     */
    public final void invoke(TObject sender, long connection, TElStringList headers)
    {
        invokeObjectFunc(new Object[] {sender, connection, headers});
    }
}
