package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStringList;

/* 
        @param Sender [in] This parameter provides the reference to the object which fired this event.
        @param MessageID [in] This parameter provides the ID of a server-side operation this event is assigned to, for further cross-referencing.
        @param Headers [out] Additional HTTP response headers can be added to this list.
        
        This event fires when response headers are about to be sent to a client. Additional response headers can be sent using this event.*/
public final class TSBSimpleWebDAVPreparedHeadersEvent extends FpcBaseProcVarType {
    
    /**
     * Headers are added to the shared list passed in; nothing is returned.
     */
    public interface Callback {
        public abstract void tsbSimpleWebDAVPreparedHeadersEventCallback(TObject sender, long messageID, TElStringList headers);
    }

    public  TSBSimpleWebDAVPreparedHeadersEvent() {
        super();
    }

    public  TSBSimpleWebDAVPreparedHeadersEvent(Object target, String m, Class[] args) {
        super(target, m, args);
    }

    public  TSBSimpleWebDAVPreparedHeadersEvent(TMethod method) {
        super(method);
    }

    /**
     * Binds by method name and parameter types, then copies the bound method into this instance;
     * long.class must stay primitive to match messageID.
     */
    public  TSBSimpleWebDAVPreparedHeadersEvent(Callback callback) {
        super();
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbSimpleWebDAVPreparedHeadersEventCallback", new Class[] {TObject.class, long.class, TElStringList.class});
        type.method.fpcDeepCopy(method);
    }

    /**
     * Argument order follows the Callback signature.
     */
    public final void invoke(TObject Sender, long MessageID, TElStringList headers) {
        invokeObjectFunc(new Object[] {Sender, MessageID, headers});
    }

}
