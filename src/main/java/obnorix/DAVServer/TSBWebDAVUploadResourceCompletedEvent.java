/*
 * Wraps an upload-completed handler in an FpcBaseProcVarType triggered through invoke. The handler
 * takes Sender, a path and a TSBInteger status. Its signature matches the remove-resource
 * wrapper's, so only the class and method name distinguish them.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final  class TSBWebDAVUploadResourceCompletedEvent extends FpcBaseProcVarType
{
    @FunctionalInterface
    public interface Callback
    {
        void tsbWebDAVUploadResourceCompletedEventCallback(TObject Sender, String Path, TSBInteger Status);
    }

    public TSBWebDAVUploadResourceCompletedEvent() {
    }

    public TSBWebDAVUploadResourceCompletedEvent(Object methodClass, String className, Class[] argClasses) {
        super(methodClass, className, argClasses);
    }

    public TSBWebDAVUploadResourceCompletedEvent(TMethod m) {
        super(m);
    }

    public TSBWebDAVUploadResourceCompletedEvent(TSBWebDAVUploadResourceCompletedEvent.Callback cb) {
        // Three Class entries for three parameters. The name string must equal the Callback
        // method's, and fpcDeepCopy carries the wrapper's method into this instance's field.
        FpcBaseProcVarType callbackWrapper = new FpcBaseProcVarType(cb, "tsbWebDAVUploadResourceCompletedEventCallback", new Class[] { TObject.class, String.class, TSBInteger.class});
        callbackWrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String Path, TSBInteger Status)
    {
        // Forwards the three references in declaration order; nothing is boxed.
        invokeObjectFunc(new Object[] {  Sender,  Path,  Status });
    }
}
