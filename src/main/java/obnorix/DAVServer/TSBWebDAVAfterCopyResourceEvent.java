package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/* 
        @param Sender [in] This parameter provides the reference to the object which fired this event.
        @param SrcPath [in] This parameter provides the virtual path to the resource which was copied.
        @param DstPath [in] This parameter provides the virtual path where the resource was copied to.
        @param StatusCode [in] This parameter provides the HTTP status code which will be sent to the
                               client to indicate the operation status.
        
        This event is fired by WebDAVServer after a copy resource command completes.*/
public final class TSBWebDAVAfterCopyResourceEvent extends FpcBaseProcVarType {
    
    /**
     * statusCode is boxed even though described as input, so a handler can read the status that
     * will be sent.
     */
    public interface Callback {
        public abstract void tsbWebDAVAfterCopyResourceEventCallback(TObject sender, String srcPath, String dstPath, TSBInteger statusCode);
    }

    public  TSBWebDAVAfterCopyResourceEvent() {
        super();
    }

    public  TSBWebDAVAfterCopyResourceEvent(Object target, String m, Class[] args) {
        super(target, m, args);
    }

    public  TSBWebDAVAfterCopyResourceEvent(TMethod method) {
        super(method);
    }

    /**
     * Method name and Class array must match Callback, otherwise binding fails at lookup.
     */
    public  TSBWebDAVAfterCopyResourceEvent(Callback callback) {
        super();
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbWebDAVAfterCopyResourceEventCallback", new Class[] {TObject.class, String.class, String.class, TSBInteger.class});
        type.method.fpcDeepCopy(method);
    }

    /**
     * Argument order follows the Callback signature.
     */
    public final void invoke(TObject Sender, String srcPath, String dstPath, TSBInteger statusCode) {
        invokeObjectFunc(new Object[] {Sender, srcPath, dstPath, statusCode});
    }

}
