/*
 * Wraps a method pointer so that a private-key-needed handler can be stored and fired later. The
 * handler takes a sender, an archive algorithm object, a key identifier list and a certificate. It
 * can be bound by target object, method name and parameter classes, from an existing TMethod, or
 * from a Callback implementation. invoke then passes its four arguments to the inherited
 * invokeObjectFunc in declaration order.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElX509Certificate;

/**
 * Method pointer wrapper for the ZIP private-key-needed event.
 */
public final class TSBZipPrivateKeyNeededEvent extends FpcBaseProcVarType
{
    public TSBZipPrivateKeyNeededEvent() {}
    public TSBZipPrivateKeyNeededEvent(Object aObject, String aMethodName, Class[] aProcTypeParams)
    {
        super(aObject, aMethodName, aProcTypeParams);
    }
    public TSBZipPrivateKeyNeededEvent(TMethod aValue)
    {
        super(aValue);
    }
    /**
     * The method name string and the four classes below must stay identical to Callback's method
     * declaration, including parameter order, or the two will no longer agree.
     */
    public TSBZipPrivateKeyNeededEvent(Callback aCallback)
    {
        // build the method pointer for the callback and copy it into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback,"tsbZipPrivateKeyNeededEventCallback", new Class[]{TObject.class, TObject.class, TElByteArrayList.class, TElX509Certificate.class});
        procVar.method.fpcDeepCopy(method);
    }
    public final void invoke(
        TObject sender,
        TObject archiveAlgorithm,
        TElByteArrayList keyID,
        TElX509Certificate cert
    )
    {
        // keyID and cert go into the array as references, so the callback works on the same list
        // and certificate objects the caller passed.
        invokeObjectFunc( new Object[]{ sender, archiveAlgorithm, keyID, cert } );
        return;
    }

    public interface Callback
    {
        void tsbZipPrivateKeyNeededEventCallback(
            TObject sender,
            TObject archiveAlgorithm,
            TElByteArrayList keyID,
            TElX509Certificate cert
        );
    }
}
