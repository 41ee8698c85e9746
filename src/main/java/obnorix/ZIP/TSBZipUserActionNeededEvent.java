/*
 * Wraps a method pointer so that a user-action-needed handler can be stored and fired later. The
 * handler takes a sender, an int code, a target path string, a directory entry and an integer
 * holder. It can be bound by target object, method name and parameter classes, from an existing
 * TMethod, or from a Callback implementation. invoke forwards its five arguments through the
 * inherited invokeObjectFunc.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/**
 * Method pointer wrapper for the ZIP user-action-needed event.
 */
public final class TSBZipUserActionNeededEvent extends FpcBaseProcVarType
{
    public TSBZipUserActionNeededEvent() {}
    public TSBZipUserActionNeededEvent(Object aObject, String aMethodName, Class[] aProcTypeParams)
    {
        super(aObject, aMethodName, aProcTypeParams);
    }
    public TSBZipUserActionNeededEvent(TMethod aValue)
    {
        super(aValue);
    }
    /**
     * TElZipArchiveDirectoryEntry needs no import because it resolves within this same package.
     * The class array must list int.class, not Integer, to match the callback's primitive needed
     * parameter.
     */
    public TSBZipUserActionNeededEvent(Callback aCallback)
    {
        // build the method pointer for the callback and copy it into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback,"tsbZipUserActionNeededEventCallback", new Class[]{TObject.class, int.class, String.class, TElZipArchiveDirectoryEntry.class, TSBInteger.class});
        procVar.method.fpcDeepCopy(method);
    }
    public final void invoke(
        TObject sender,
        int needed,
        String targetPath,
        TElZipArchiveDirectoryEntry entry,
        TSBInteger action
    )
    {
        // needed is autoboxed to Integer, and entry and action are passed as the caller's
        // references in Callback's parameter order.
        invokeObjectFunc( new Object[]{ sender, needed, targetPath, entry, action } );
        return;
    }

    public interface Callback
    {
        void tsbZipUserActionNeededEventCallback(
            TObject sender,
            int needed,
            String targetPath,
            TElZipArchiveDirectoryEntry entry,
            TSBInteger action
        );
    }
}
