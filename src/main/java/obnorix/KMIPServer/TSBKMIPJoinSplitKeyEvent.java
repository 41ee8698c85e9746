/*
 * Wraps a handler for join-split-key requests: a constructor records the target method, and invoke
 * packs the sender, the request and an acceptance flag into an Object array for dispatch.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyRequest;

public final class TSBKMIPJoinSplitKeyEvent extends FpcBaseProcVarType {
    
    public TSBKMIPJoinSplitKeyEvent() {
		super();
    }
    
    public TSBKMIPJoinSplitKeyEvent(Object aTarget, String aMethodName, Class[] aParamTypes) {
		super(aTarget, aMethodName, aParamTypes);
    }

    public TSBKMIPJoinSplitKeyEvent(TMethod aMethod) {
		super(aMethod);
    }
    
	public TSBKMIPJoinSplitKeyEvent(Callback aCallback) {
		super();
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback, "tsbkmipJoinSplitKeyEventCallback", new Class[]{TObject.class, TElKMIPJoinSplitKeyRequest.class, TSBBoolean.class});
		procVar.method.fpcDeepCopy(method);
	}
    
    /**
     * isAccepted goes into the array unchanged, with no copy made here as the finish-process event
     * does, so the handler works on the caller's own object.
     */
    public final void invoke(TObject sender, TElKMIPJoinSplitKeyRequest requestPayload, TSBBoolean isAccepted) {
        invokeObjectFunc(new Object[]{sender, requestPayload, isAccepted});
    }
	
    public interface Callback {
		void tsbkmipJoinSplitKeyEventCallback(TObject sender, TElKMIPJoinSplitKeyRequest requestPayload, TSBBoolean isAccepted);
    }
	
}
