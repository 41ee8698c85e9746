/*
 * Wraps an upload handler as an FpcBaseProcVarType fired through invoke. The handler receives
 * Sender, a path, a long UploadOffset, an int DataSize and a TSBInteger status. A Callback lambda
 * binds through the last constructor, while the others hand a TMethod or method class details to
 * the base class.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final  class TSBWebDAVUploadResourceEvent extends FpcBaseProcVarType
{
    @FunctionalInterface
    public interface Callback
    {
        void tsbWebDAVUploadResourceEventCallback(TObject Sender, String Path, long UploadOffset, int DataSize, TSBInteger Status );
    }

    public TSBWebDAVUploadResourceEvent() {
    }

    public TSBWebDAVUploadResourceEvent(Object methodClass, String className, Class[] argClasses) {
        super(methodClass, className, argClasses);
    }

    public TSBWebDAVUploadResourceEvent(TMethod m) {
        super(m);
    }

    public TSBWebDAVUploadResourceEvent(TSBWebDAVUploadResourceEvent.Callback cb) {
        // long.class and int.class must stay in that order to match UploadOffset then DataSize.
        // Swapping them would describe a different signature from the Callback method.
        FpcBaseProcVarType callbackWrapper = new FpcBaseProcVarType(cb, "tsbWebDAVUploadResourceEventCallback", new Class[] { TObject.class, String.class,  long.class,  int.class, TSBInteger.class});
        callbackWrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String Path, long UploadOffset, int DataSize,
                             TSBInteger Status )
    {
        // UploadOffset is autoboxed to Long and DataSize to Integer, so each boxed type lines up
        // with its primitive Class entry.
        invokeObjectFunc(new Object[] {  Sender,  Path,  UploadOffset,  DataSize,  Status });
    }
}
