/*
 * Wraps a handler for get-attribute-list requests; once a handler is bound through a constructor,
 * invoke forwards the sender, the request and an acceptance flag in that order.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPGetAttributeListRequest;

public final class TSBKMIPGetAttributeListEvent extends FpcBaseProcVarType {
    
    public TSBKMIPGetAttributeListEvent() {
		super();
    }
    
    public TSBKMIPGetAttributeListEvent(Object aTarget, String aMethodName, Class[] aParamTypes) {
		super(aTarget, aMethodName, aParamTypes);
    }

    public TSBKMIPGetAttributeListEvent(TMethod aMethod) {
		super(aMethod);
    }
    
	public TSBKMIPGetAttributeListEvent(Callback aCallback) {
		super();
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback, "tsbkmipGetAttributeListEventCallback", new Class[]{TObject.class, TElKMIPGetAttributeListRequest.class, TSBBoolean.class});
		procVar.method.fpcDeepCopy(method);
	}
    
    /**
     * Unlike the finish-process event, no copy is made before dispatch: the array holds the
     * caller's own isAccepted object.
     */
    public final void invoke(TObject sender, TElKMIPGetAttributeListRequest requestPayload, TSBBoolean isAccepted) {
        invokeObjectFunc(new Object[]{sender, requestPayload, isAccepted});
    }
	
    /**
     * Implementing this interface and passing it to the Callback constructor is the shortest way
     * to attach a handler.
     */
    public interface Callback {
		void tsbkmipGetAttributeListEventCallback(TObject sender, TElKMIPGetAttributeListRequest requestPayload, TSBBoolean isAccepted);
    }
	
}
