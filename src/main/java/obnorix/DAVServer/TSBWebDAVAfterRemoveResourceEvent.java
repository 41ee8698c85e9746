package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/* 
        @param Sender [in] This parameter provides the reference to the object which fired this event.
        @param Path [in] This parameter provides the path to the resource that has just been removed.
        @param StatusCode [in] This parameter provides the HTTP status code that will be sent to the
                               client to indicate the operation status.
        
        This event is fired by WebDAVServer after a remove resource command completes.*/
public final class TSBWebDAVAfterRemoveResourceEvent extends FpcBaseProcVarType {
    
    /**
     * Fired after a resource is removed; statusCode is the HTTP status about to be sent.
     */
    public interface Callback {
        public abstract void tsbWebDAVAfterRemoveResourceEventCallback(TObject sender, String path, TSBInteger statusCode);
    }

    public  TSBWebDAVAfterRemoveResourceEvent() {
        super();
    }

    public  TSBWebDAVAfterRemoveResourceEvent(Object target, String m, Class[] args) {
        super(target, m, args);
    }

    public  TSBWebDAVAfterRemoveResourceEvent(TMethod method) {
        super(method);
    }

    /**
     * Method name and Class array must match Callback, otherwise binding fails at lookup.
     */
    public  TSBWebDAVAfterRemoveResourceEvent(Callback callback) {
        super();
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbWebDAVAfterRemoveResourceEventCallback", new Class[] {TObject.class, String.class, TSBInteger.class});
        type.method.fpcDeepCopy(method);
    }

    /**
     * Argument order follows the Callback signature.
     */
    public final void invoke(TObject Sender, String path, TSBInteger statusCode) {
        invokeObjectFunc(new Object[] {Sender, path, statusCode});
    }

}
