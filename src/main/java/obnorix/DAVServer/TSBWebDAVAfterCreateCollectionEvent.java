package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

/* 
        @param Sender [in] This parameter provides the reference to the object which fired this event.
        @param Path [in] This parameter provides the path to the collection that was just created.
        @param StatusCode [in] This parameter provides the HTTP status code that will be sent to the
                               client to indicate the operation status.
        
        This event is fired by WebDAVServer after a create collection command completes.*/
public final class TSBWebDAVAfterCreateCollectionEvent extends FpcBaseProcVarType {
    
    /**
     * Fired after a collection is created; statusCode is the HTTP status about to be sent.
     */
    public interface Callback {
        public abstract void tsbWebDAVAfterCreateCollectionEventCallback(TObject sender, String path, TSBInteger statusCode);
    }

    public  TSBWebDAVAfterCreateCollectionEvent() {
        super();
    }

    public  TSBWebDAVAfterCreateCollectionEvent(Object target, String m, Class[] args) {
        super(target, m, args);
    }

    public  TSBWebDAVAfterCreateCollectionEvent(TMethod method) {
        super(method);
    }

    /**
     * Method name and Class array must match Callback, otherwise binding fails at lookup.
     */
    public  TSBWebDAVAfterCreateCollectionEvent(Callback callback) {
        super();
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbWebDAVAfterCreateCollectionEventCallback", new Class[] {TObject.class, String.class, TSBInteger.class});
        type.method.fpcDeepCopy(method);
    }

    /**
     * Argument order follows the Callback signature.
     */
    public final void invoke(TObject Sender, String path, TSBInteger statusCode) {
        invokeObjectFunc(new Object[] {Sender, path, statusCode});
    }

}
