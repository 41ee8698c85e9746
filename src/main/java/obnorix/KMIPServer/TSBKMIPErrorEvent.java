/*
 * Carries a handler that receives only an error message string, with no sender; invoke wraps that
 * string in a one-element Object array and hands it to the base class for dispatch.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBKMIPErrorEvent extends FpcBaseProcVarType {
    
    public TSBKMIPErrorEvent() {
		super();
    }
    
    public TSBKMIPErrorEvent(Object aTarget, String aMethodName, Class[] aParamTypes) {
		super(aTarget, aMethodName, aParamTypes);
    }

    public TSBKMIPErrorEvent(TMethod aMethod) {
		super(aMethod);
    }
    
	public TSBKMIPErrorEvent(Callback aCallback) {
		super();
		// The Class array lists only String, so it must stay in step with the single parameter of
		// tsbkmipErrorEventCallback.
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback, "tsbkmipErrorEventCallback", new Class[]{String.class});
		procVar.method.fpcDeepCopy(method);
	}
    
    public final void invoke(String errorMessage) {
        invokeObjectFunc(new Object[]{errorMessage});
    }
	
    public interface Callback {
		void tsbkmipErrorEventCallback(String errorMessage);
    }
	
}
