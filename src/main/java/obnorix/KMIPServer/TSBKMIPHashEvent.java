/*
 * Binds a handler for hash requests; invoke hands the sender, the request and an acceptance flag
 * to the bound method through the base class.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPHashRequest;

public final class TSBKMIPHashEvent extends FpcBaseProcVarType {
    
    public TSBKMIPHashEvent() {
		super();
    }
    
    public TSBKMIPHashEvent(Object aTarget, String aMethodName, Class[] aParamTypes) {
		super(aTarget, aMethodName, aParamTypes);
    }

    public TSBKMIPHashEvent(TMethod aMethod) {
		super(aMethod);
    }
    
	public TSBKMIPHashEvent(Callback aCallback) {
		super();
		// The string must equal the name declared in Callback, and the Class array its parameter
		// types in order, because these are what locate the method on aCallback.
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback, "tsbkmipHashEventCallback", new Class[]{TObject.class, TElKMIPHashRequest.class, TSBBoolean.class});
		procVar.method.fpcDeepCopy(method);
	}
    
    public final void invoke(TObject sender, TElKMIPHashRequest requestPayload, TSBBoolean isAccepted) {
        invokeObjectFunc(new Object[]{sender, requestPayload, isAccepted});
    }
	
    public interface Callback {
		void tsbkmipHashEventCallback(TObject sender, TElKMIPHashRequest requestPayload, TSBBoolean isAccepted);
    }
	
}
