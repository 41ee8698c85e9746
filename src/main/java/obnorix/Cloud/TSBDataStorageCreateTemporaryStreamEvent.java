/*
 * Event wrapper for a handler that receives a sender, an array of TElStream and a TSBBoolean. The
 * handler is bound by object, method name and parameter classes, by a TMethod, or by a Callback.
 * invoke passes the three arguments on in that order.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

public final class TSBDataStorageCreateTemporaryStreamEvent extends FpcBaseProcVarType
{
    public TSBDataStorageCreateTemporaryStreamEvent()
    {
        super();
    }

    public TSBDataStorageCreateTemporaryStreamEvent(Object aData, String aMethodName, Class[] aParamTypes) {
        super(aData, aMethodName, aParamTypes);
    }

    public TSBDataStorageCreateTemporaryStreamEvent(TMethod m)
    {
        super(m);
    }

    /**
     * Stream is an array, so any element the handler stores in it is seen by the caller after
     * invoke returns. Handled is also the caller's own object.
     */
    public final void invoke(TObject Sender,TElStream[] Stream,TSBBoolean Handled)
    {
        invokeObjectFunc(new Object[] {Sender,Stream,Handled});
    }

    public interface Callback {
        void tsbDataStorageCreateTemporaryStreamEventCallback(TObject Sender,TElStream[] Stream,TSBBoolean Handled);
    }


    public TSBDataStorageCreateTemporaryStreamEvent(Callback aFunction) throws ClassNotFoundException
    {
        // Class.forName with this array descriptor gives the TElStream[] class. Its checked
        // ClassNotFoundException is why this constructor declares throws.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aFunction, "tsbDataStorageCreateTemporaryStreamEventCallback", new Class[]{TObject.class, Class.forName("[Lobnorix.Base.TElStream;"), TSBBoolean.class});

        // take over the method bound to the callback
        procVar.method.fpcDeepCopy(method);
    }

}
