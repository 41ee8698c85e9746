/*
 * Binds a handler for locate requests and calls it; invoke forwards the sender, the request and an
 * acceptance flag, in that order, to the bound method.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPLocateRequest;

public final class TSBKMIPLocateEvent extends FpcBaseProcVarType {
    
    public TSBKMIPLocateEvent() {
		super();
    }
    
    public TSBKMIPLocateEvent(Object aTarget, String aMethodName, Class[] aParamTypes) {
		super(aTarget, aMethodName, aParamTypes);
    }

    public TSBKMIPLocateEvent(TMethod aMethod) {
		super(aMethod);
    }
    
	public TSBKMIPLocateEvent(Callback aCallback) {
		super();
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback, "tsbkmipLocateEventCallback", new Class[]{TObject.class, TElKMIPLocateRequest.class, TSBBoolean.class});
		// The binding built on the temporary procVar is deep-copied into this object's method, and
		// invoke later dispatches through that field.
		procVar.method.fpcDeepCopy(method);
	}
    
    public final void invoke(TObject sender, TElKMIPLocateRequest requestPayload, TSBBoolean isAccepted) {
        invokeObjectFunc(new Object[]{sender, requestPayload, isAccepted});
    }
	
    public interface Callback {
		void tsbkmipLocateEventCallback(TObject sender, TElKMIPLocateRequest requestPayload, TSBBoolean isAccepted);
    }
	
}
