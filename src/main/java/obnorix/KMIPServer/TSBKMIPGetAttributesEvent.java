/*
 * Wraps a handler for get-attributes requests: a constructor binds the target method, and invoke
 * passes the sender, the request and an acceptance flag on to it.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPGetAttributesRequest;

public final class TSBKMIPGetAttributesEvent extends FpcBaseProcVarType {
    
    public TSBKMIPGetAttributesEvent() {
		super();
    }
    
    public TSBKMIPGetAttributesEvent(Object aTarget, String aMethodName, Class[] aParamTypes) {
		super(aTarget, aMethodName, aParamTypes);
    }

    public TSBKMIPGetAttributesEvent(TMethod aMethod) {
		super(aMethod);
    }
    
	public TSBKMIPGetAttributesEvent(Callback aCallback) {
		super();
		// The method name string and the three Class entries must match the interface method
		// exactly, since together they identify which method of aCallback gets called.
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback, "tsbkmipGetAttributesEventCallback", new Class[]{TObject.class, TElKMIPGetAttributesRequest.class, TSBBoolean.class});
		procVar.method.fpcDeepCopy(method);
	}
    
    public final void invoke(TObject sender, TElKMIPGetAttributesRequest requestPayload, TSBBoolean isAccepted) {
        invokeObjectFunc(new Object[]{sender, requestPayload, isAccepted});
    }
	
    public interface Callback {
		void tsbkmipGetAttributesEventCallback(TObject sender, TElKMIPGetAttributesRequest requestPayload, TSBBoolean isAccepted);
    }
	
}
