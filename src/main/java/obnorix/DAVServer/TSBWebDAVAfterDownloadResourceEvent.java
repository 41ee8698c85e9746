package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/* 
        @param Sender [in] This parameter provides the reference to the object which fired this event.
        @param Path [in] This parameter provides the path to the resource that has just been downloaded.
        @param StatusCode [in] This parameter provides the HTTP status code that will be sent to the
                               client to indicate the operation status.
        
        This event is fired by WebDAVServer after a download resource command completes.*/
public final class TSBWebDAVAfterDownloadResourceEvent extends FpcBaseProcVarType {
    
    /**
     * Fired after a download completes; statusCode is the HTTP status about to be sent.
     */
    public interface Callback {
        public abstract void tsbWebDAVAfterDownloadResourceEventCallback(TObject sender, String path, TSBInteger statusCode);
    }

    public  TSBWebDAVAfterDownloadResourceEvent() {
        super();
    }

    public  TSBWebDAVAfterDownloadResourceEvent(Object target, String m, Class[] args) {
        super(target, m, args);
    }

    public  TSBWebDAVAfterDownloadResourceEvent(TMethod method) {
        super(method);
    }

    /**
     * Method name and Class array must match Callback, otherwise binding fails at lookup.
     */
    public  TSBWebDAVAfterDownloadResourceEvent(Callback callback) {
        super();
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbWebDAVAfterDownloadResourceEventCallback", new Class[] {TObject.class, String.class, TSBInteger.class});
        type.method.fpcDeepCopy(method);
    }

    /**
     * Argument order follows the Callback signature.
     */
    public final void invoke(TObject Sender, String path, TSBInteger statusCode) {
        invokeObjectFunc(new Object[] {Sender, path, statusCode});
    }

}
