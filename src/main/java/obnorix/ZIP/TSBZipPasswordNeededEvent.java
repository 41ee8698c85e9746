/*
 * Wraps a method pointer so that a password-needed handler can be stored and fired later. The
 * handler takes a sender, an archive algorithm object, a string holder and a boolean holder. It
 * can be bound by target object, method name and parameter classes, from an existing TMethod, or
 * from a Callback implementation. invoke then forwards its four arguments through the inherited
 * invokeObjectFunc.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

/**
 * Method pointer wrapper for the ZIP password-needed event.
 */
public final class TSBZipPasswordNeededEvent extends FpcBaseProcVarType
{
    public TSBZipPasswordNeededEvent() {}
    public TSBZipPasswordNeededEvent(Object aObject, String aMethodName, Class[] aProcTypeParams)
    {
        super(aObject, aMethodName, aProcTypeParams);
    }
    public TSBZipPasswordNeededEvent(TMethod aValue)
    {
        super(aValue);
    }
    /**
     * The name string and the class array below restate Callback's only method, so renaming that
     * method or changing its parameters means editing both.
     */
    public TSBZipPasswordNeededEvent(Callback aCallback)
    {
        // build the method pointer for the callback and copy it into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback,"tsbZipPasswordNeededEventCallback", new Class[]{TObject.class, TObject.class, TSBString.class, TSBBoolean.class});
        procVar.method.fpcDeepCopy(method);
    }
    public final void invoke(
        TObject sender,
        TObject archiveAlgorithm,
        TSBString password,
        TSBBoolean accept
    )
    {
        // Arguments are packed in Callback's parameter order; password and accept go in as
        // references to the caller's holders, not copies.
        invokeObjectFunc( new Object[]{ sender, archiveAlgorithm, password, accept } );
        return;
    }

    public interface Callback
    {
        void tsbZipPasswordNeededEventCallback(
            TObject sender,
            TObject archiveAlgorithm,
            TSBString password,
            TSBBoolean accept
        );
    }
}
