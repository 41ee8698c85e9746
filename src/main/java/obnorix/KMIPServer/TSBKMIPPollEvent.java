/*
 * Wraps a handler for poll requests: a constructor records the target method, and invoke forwards
 * the sender, the request and an acceptance flag to it in that order.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPPollRequest;

public final class TSBKMIPPollEvent extends FpcBaseProcVarType {
    
    public TSBKMIPPollEvent() {
		super();
    }
    
    public TSBKMIPPollEvent(Object aTarget, String aMethodName, Class[] aParamTypes) {
		super(aTarget, aMethodName, aParamTypes);
    }

    public TSBKMIPPollEvent(TMethod aMethod) {
		super(aMethod);
    }
    
	public TSBKMIPPollEvent(Callback aCallback) {
		super();
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback, "tsbkmipPollEventCallback", new Class[]{TObject.class, TElKMIPPollRequest.class, TSBBoolean.class});
		procVar.method.fpcDeepCopy(method);
	}
    
    /**
     * The array's order must match the Class array used in the Callback constructor, which is
     * sender, request, flag.
     */
    public final void invoke(TObject sender, TElKMIPPollRequest requestPayload, TSBBoolean isAccepted) {
        invokeObjectFunc(new Object[]{sender, requestPayload, isAccepted});
    }
	
    public interface Callback {
		void tsbkmipPollEventCallback(TObject sender, TElKMIPPollRequest requestPayload, TSBBoolean isAccepted);
    }
	
}
