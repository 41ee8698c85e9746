/*
 * Wraps a handler for MAC requests: a constructor binds the target method, and invoke passes the
 * sender, the request and an acceptance flag on through the base class.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPMACRequest;

public final class TSBKMIPMACEvent extends FpcBaseProcVarType {
    
    public TSBKMIPMACEvent() {
		super();
    }
    
    public TSBKMIPMACEvent(Object aTarget, String aMethodName, Class[] aParamTypes) {
		super(aTarget, aMethodName, aParamTypes);
    }

    public TSBKMIPMACEvent(TMethod aMethod) {
		super(aMethod);
    }
    
	public TSBKMIPMACEvent(Callback aCallback) {
		super();
		// The name is written in lower case as tsbkmipmacEventCallback and must stay identical to
		// the interface method below, or the bound method cannot be found.
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback, "tsbkmipmacEventCallback", new Class[]{TObject.class, TElKMIPMACRequest.class, TSBBoolean.class});
		procVar.method.fpcDeepCopy(method);
	}
    
    public final void invoke(TObject sender, TElKMIPMACRequest requestPayload, TSBBoolean isAccepted) {
        invokeObjectFunc(new Object[]{sender, requestPayload, isAccepted});
    }
	
    public interface Callback {
		void tsbkmipmacEventCallback(TObject sender, TElKMIPMACRequest requestPayload, TSBBoolean isAccepted);
    }
	
}
