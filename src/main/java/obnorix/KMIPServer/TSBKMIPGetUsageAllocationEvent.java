/*
 * Wraps a handler for get-usage-allocation requests: after binding through one of the
 * constructors, invoke forwards the sender, the request payload and an acceptance flag to the
 * bound method.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPGetUsageAllocationRequest;

public final class TSBKMIPGetUsageAllocationEvent extends FpcBaseProcVarType {
    
    public TSBKMIPGetUsageAllocationEvent() {
		super();
    }
    
    public TSBKMIPGetUsageAllocationEvent(Object aTarget, String aMethodName, Class[] aParamTypes) {
		super(aTarget, aMethodName, aParamTypes);
    }

    public TSBKMIPGetUsageAllocationEvent(TMethod aMethod) {
		super(aMethod);
    }
    
	public TSBKMIPGetUsageAllocationEvent(Callback aCallback) {
		super();
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback, "tsbkmipGetUsageAllocationEventCallback", new Class[]{TObject.class, TElKMIPGetUsageAllocationRequest.class, TSBBoolean.class});
		procVar.method.fpcDeepCopy(method);
	}
    
    public final void invoke(TObject sender, TElKMIPGetUsageAllocationRequest requestPayload, TSBBoolean isAccepted) {
        // The argument order here must match the Class array given in the Callback constructor,
        // which is sender, request, flag; reordering one without the other breaks dispatch.
        invokeObjectFunc(new Object[]{sender, requestPayload, isAccepted});
    }
	
    public interface Callback {
		void tsbkmipGetUsageAllocationEventCallback(TObject sender, TElKMIPGetUsageAllocationRequest requestPayload, TSBBoolean isAccepted);
    }
	
}
