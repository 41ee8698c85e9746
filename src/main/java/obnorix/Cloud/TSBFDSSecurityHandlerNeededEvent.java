/*
 * Event value whose handler receives a sender, a data storage object and a recipient certificate,
 * and returns a security handler. It is bound by object, method name and parameter classes, by a
 * TMethod, or by a Callback. invoke forwards the three arguments and returns the bound method's
 * result.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFDSSecurityHandlerNeededEvent extends FpcBaseProcVarType
{
    public TSBFDSSecurityHandlerNeededEvent()
    {
        super();
    }

    public TSBFDSSecurityHandlerNeededEvent(Object aData, String aMethodName, Class[] aParamTypes) {
        super(aData, aMethodName, aParamTypes);
    }

    public TSBFDSSecurityHandlerNeededEvent(TMethod m)
    {
        super(m);
    }

    public final TElCustomDataStorageSecurityHandler invoke(TObject Sender,TElCustomDataStorageObject Obj,TObject RecipientCertificate)
    {
        // The result is cast to TElCustomDataStorageSecurityHandler: a null result passes through,
        // and a result of any other type throws ClassCastException.
        return (TElCustomDataStorageSecurityHandler)invokeObjectFunc(new Object[] {Sender,Obj,RecipientCertificate});
    }

    public interface Callback {
        TElCustomDataStorageSecurityHandler tsbfdsSecurityHandlerNeededEventCallback(TObject Sender,TElCustomDataStorageObject Obj,TObject RecipientCertificate);
    }


    public TSBFDSSecurityHandlerNeededEvent(Callback aFunction)
    {
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aFunction, "tsbfdsSecurityHandlerNeededEventCallback", new Class[]{TObject.class,TElCustomDataStorageObject.class,TObject.class});

        // take over the method bound to the callback
        procVar.method.fpcDeepCopy(method);
    }

}
