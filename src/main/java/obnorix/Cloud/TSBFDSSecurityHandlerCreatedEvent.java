/*
 * Wraps a handler that receives a sender, a data storage object, a recipient certificate and a
 * security handler, so it can be stored and called as an event. A handler is bound by object,
 * method name and parameter classes, by a TMethod, or by a Callback. invoke forwards all four
 * values in order.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFDSSecurityHandlerCreatedEvent extends FpcBaseProcVarType
{
    public TSBFDSSecurityHandlerCreatedEvent()
    {
        super();
    }

    public TSBFDSSecurityHandlerCreatedEvent(Object aData, String aMethodName, Class[] aParamTypes) {
        super(aData, aMethodName, aParamTypes);
    }

    public TSBFDSSecurityHandlerCreatedEvent(TMethod m)
    {
        super(m);
    }

    public final void invoke(TObject Sender,TElCustomDataStorageObject Obj,TObject RecipientCertificate,TElCustomDataStorageSecurityHandler Handler)
    {
        // RecipientCertificate is typed only as TObject, here and in the Callback class list, so
        // any object can be passed in that position.
        invokeObjectFunc(new Object[] {Sender,Obj,RecipientCertificate,Handler});
    }

    public interface Callback {
        void tsbfdsSecurityHandlerCreatedEventCallback(TObject Sender,TElCustomDataStorageObject Obj,TObject RecipientCertificate,TElCustomDataStorageSecurityHandler Handler);
    }


    public TSBFDSSecurityHandlerCreatedEvent(Callback aFunction)
    {
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aFunction, "tsbfdsSecurityHandlerCreatedEventCallback", new Class[]{TObject.class,TElCustomDataStorageObject.class,TObject.class,TElCustomDataStorageSecurityHandler.class});

        // take over the method bound to the callback
        procVar.method.fpcDeepCopy(method);
    }

}
