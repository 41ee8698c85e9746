package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/* 
        @param Sender [in] This parameter provides the reference to the object which fired this event.
        @param Method [in] This parameter provides the HTTP method that has been just executed.
        @param Path [in] This parameter provides the path to the resource which was subject to a custom request.
        @param StatusCode [in] This parameter provides the HTTP status code that will be sent to the
                               client to indicate the operation status.
        
        This event is fired by WebDAVServer after a custom request completes.*/
public final class TSBWebDAVAfterCustomRequestEvent extends FpcBaseProcVarType {
    
    /**
     * method is the HTTP method name of the custom request, passed before path.
     */
    public interface Callback {
        public abstract void tsbWebDAVAfterCustomRequestEventCallback(TObject sender, String method, String path, TSBInteger statusCode);
    }

    public  TSBWebDAVAfterCustomRequestEvent() {
        super();
    }

    public  TSBWebDAVAfterCustomRequestEvent(Object target, String m, Class[] args) {
        super(target, m, args);
    }

    public  TSBWebDAVAfterCustomRequestEvent(TMethod method) {
        super(method);
    }

    /**
     * Both String parameters are listed in order, method then path; swapping them in the Class
     * array would still bind but would not match Callback's meaning.
     */
    public  TSBWebDAVAfterCustomRequestEvent(Callback callback) {
        super();
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbWebDAVAfterCustomRequestEventCallback", new Class[] {TObject.class, String.class, String.class, TSBInteger.class});
        type.method.fpcDeepCopy(method);
    }

    /**
     * Argument order follows the Callback signature.
     */
    public final void invoke(TObject Sender, String method, String path, TSBInteger statusCode) {
        invokeObjectFunc(new Object[] {Sender, method, path, statusCode});
    }

}
