/*
 * Binds a handler for obtain-lease requests; invoke packs the sender, the request and an
 * acceptance flag into an Object array that the base class dispatches to the bound method.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPObtainLeaseRequest;

public final class TSBKMIPObtainLeaseEvent extends FpcBaseProcVarType {
    
    public TSBKMIPObtainLeaseEvent() {
		super();
    }
    
    public TSBKMIPObtainLeaseEvent(Object aTarget, String aMethodName, Class[] aParamTypes) {
		super(aTarget, aMethodName, aParamTypes);
    }

    public TSBKMIPObtainLeaseEvent(TMethod aMethod) {
		super(aMethod);
    }
    
	public TSBKMIPObtainLeaseEvent(Callback aCallback) {
		super();
		// The binding is built on a temporary object and deep-copied into this event's method, so
		// invoke reaches aCallback rather than the empty binding left by super().
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback, "tsbkmipObtainLeaseEventCallback", new Class[]{TObject.class, TElKMIPObtainLeaseRequest.class, TSBBoolean.class});
		procVar.method.fpcDeepCopy(method);
	}
    
    public final void invoke(TObject sender, TElKMIPObtainLeaseRequest requestPayload, TSBBoolean isAccepted) {
        invokeObjectFunc(new Object[]{sender, requestPayload, isAccepted});
    }
	
    public interface Callback {
		void tsbkmipObtainLeaseEventCallback(TObject sender, TElKMIPObtainLeaseRequest requestPayload, TSBBoolean isAccepted);
    }
	
}
