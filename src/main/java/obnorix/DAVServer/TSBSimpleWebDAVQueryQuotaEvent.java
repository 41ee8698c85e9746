package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBLong;

/* 
        @param Sender [in] This parameter provides the reference to the object which fired this event.
        @param MessageID [in] This parameter provides the ID of a server-side operation this event is assigned to, for further cross-referencing.
        @param Path [in] This parameter provides the virtual path for which quota should be determined.
        @param BytesUsed [out] The used quota should be assigned to this parameter.
        @param BytesAvailable [out] The available quota should be reported back using this parameter.
        
        This event fires when the server needs to know the used/available storage.*/
public final class TSBSimpleWebDAVQueryQuotaEvent extends FpcBaseProcVarType {
    
    /**
     * Both byte counts are boxed longs that the handler fills in.
     */
    public interface Callback {
        public abstract void tsbSimpleWebDAVQueryQuotaEventCallback(TObject sender, long messageID, String path, TSBLong varBytesUsed, TSBLong varBytesAvailable);
    }

    public  TSBSimpleWebDAVQueryQuotaEvent() {
        super();
    }

    public  TSBSimpleWebDAVQueryQuotaEvent(Object target, String m, Class[] args) {
        super(target, m, args);
    }

    public  TSBSimpleWebDAVQueryQuotaEvent(TMethod method) {
        super(method);
    }

    /**
     * Name and parameter types must match Callback exactly, with long.class for messageID and
     * TSBLong for both outputs.
     */
    public  TSBSimpleWebDAVQueryQuotaEvent(Callback callback) {
        super();
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbSimpleWebDAVQueryQuotaEventCallback", new Class[] {TObject.class, long.class, String.class, TSBLong.class, TSBLong.class});
        type.method.fpcDeepCopy(method);
    }

    /**
     * Argument order follows the Callback signature.
     */
    public final void invoke(TObject Sender, long MessageID, String path, TSBLong varBytesUsed, TSBLong varBytesAvailable) {
        invokeObjectFunc(new Object[] {Sender, MessageID, path, varBytesUsed, varBytesAvailable});
    }

}
