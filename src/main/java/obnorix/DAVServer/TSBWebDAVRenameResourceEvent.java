/*
 * Presents a rename handler as an FpcBaseProcVarType. The callback gets Sender, source and
 * destination paths, an Overwrite flag and a TSBInteger status, and invoke relays those five
 * values. One constructor takes a Callback lambda; the others accept a TMethod, or a method class
 * with name and parameter types.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final  class TSBWebDAVRenameResourceEvent extends FpcBaseProcVarType
{
    @FunctionalInterface
    public interface Callback
    {
        void tsbWebDAVRenameResourceEventCallback(TObject Sender, String SourcePath, String DestPath, boolean Overwrite, TSBInteger Status);
    }

    public TSBWebDAVRenameResourceEvent() {
    }

    public TSBWebDAVRenameResourceEvent(Object methodClass, String className, Class[] argClasses) {
        super(methodClass, className, argClasses);
    }

    public TSBWebDAVRenameResourceEvent(TMethod m) {
        super(m);
    }

    public TSBWebDAVRenameResourceEvent(TSBWebDAVRenameResourceEvent.Callback cb) {
        // Overwrite is declared as boolean.class to match the primitive parameter. The two
        // String.class entries keep SourcePath ahead of DestPath.
        FpcBaseProcVarType callbackWrapper = new FpcBaseProcVarType(cb, "tsbWebDAVRenameResourceEventCallback", new Class[] { TObject.class, String.class, String.class,  boolean.class, TSBInteger.class});
        callbackWrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String SourcePath, String DestPath,
                             boolean Overwrite, TSBInteger Status)
    {
        // Overwrite is autoboxed to Boolean. SourcePath must stay before DestPath, since both are
        // strings and a swap would go undetected.
        invokeObjectFunc(new Object[] {  Sender,  SourcePath,  DestPath,  Overwrite,  Status });
    }
}
