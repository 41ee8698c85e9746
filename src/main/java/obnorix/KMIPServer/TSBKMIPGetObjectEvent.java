/*
 * Binds a handler for get-object requests and calls it; invoke places the sender, the request and
 * an acceptance flag in an Object array for the base class to dispatch.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPGetRequest;

public final class TSBKMIPGetObjectEvent extends FpcBaseProcVarType {
    
    public TSBKMIPGetObjectEvent() {
		super();
    }
    
    public TSBKMIPGetObjectEvent(Object aTarget, String aMethodName, Class[] aParamTypes) {
		super(aTarget, aMethodName, aParamTypes);
    }

    public TSBKMIPGetObjectEvent(TMethod aMethod) {
		super(aMethod);
    }
    
	public TSBKMIPGetObjectEvent(Callback aCallback) {
		super();
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback, "tsbkmipGetObjectEventCallback", new Class[]{TObject.class, TElKMIPGetRequest.class, TSBBoolean.class});
		// This deep copy of the temporary binding into this object's method is what makes invoke
		// reach aCallback; without it the event would keep the empty binding from super().
		procVar.method.fpcDeepCopy(method);
	}
    
    public final void invoke(TObject sender, TElKMIPGetRequest requestPayload, TSBBoolean isAccepted) {
        invokeObjectFunc(new Object[]{sender, requestPayload, isAccepted});
    }
	
    public interface Callback {
		void tsbkmipGetObjectEventCallback(TObject sender, TElKMIPGetRequest requestPayload, TSBBoolean isAccepted);
    }
	
}
