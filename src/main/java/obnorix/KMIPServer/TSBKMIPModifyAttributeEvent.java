/*
 * Wraps a handler for modify-attribute requests: after a handler is bound through a constructor,
 * invoke forwards the sender, the request and an acceptance flag to it.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPModifyAttributeRequest;

public final class TSBKMIPModifyAttributeEvent extends FpcBaseProcVarType {
    
    public TSBKMIPModifyAttributeEvent() {
		super();
    }
    
    public TSBKMIPModifyAttributeEvent(Object aTarget, String aMethodName, Class[] aParamTypes) {
		super(aTarget, aMethodName, aParamTypes);
    }

    public TSBKMIPModifyAttributeEvent(TMethod aMethod) {
		super(aMethod);
    }
    
	public TSBKMIPModifyAttributeEvent(Callback aCallback) {
		super();
		// The temporary procVar builds the binding from aCallback; the name string and Class array
		// must match the interface method, since they are how that method is identified.
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback, "tsbkmipModifyAttributeEventCallback", new Class[]{TObject.class, TElKMIPModifyAttributeRequest.class, TSBBoolean.class});
		procVar.method.fpcDeepCopy(method);
	}
    
    /**
     * isAccepted is placed in the array as given, with no copy made here.
     */
    public final void invoke(TObject sender, TElKMIPModifyAttributeRequest requestPayload, TSBBoolean isAccepted) {
        invokeObjectFunc(new Object[]{sender, requestPayload, isAccepted});
    }
	
    public interface Callback {
		void tsbkmipModifyAttributeEventCallback(TObject sender, TElKMIPModifyAttributeRequest requestPayload, TSBBoolean isAccepted);
    }
	
}
