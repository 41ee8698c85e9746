/*
 * Binds a handler that runs when processing finishes and passes it the sender and a boolean
 * result; invoke copies the result into a fresh object before dispatching through the base class.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBKMIPFinishProcessEvent extends FpcBaseProcVarType {
    
    public TSBKMIPFinishProcessEvent() {
		super();
    }
    
    public TSBKMIPFinishProcessEvent(Object aTarget, String aMethodName, Class[] aParamTypes) {
		super(aTarget, aMethodName, aParamTypes);
    }

    public TSBKMIPFinishProcessEvent(TMethod aMethod) {
		super(aMethod);
    }
    
	public TSBKMIPFinishProcessEvent(Callback aCallback) {
		super();
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback, "tsbkmipFinishProcessEventCallback", new Class[]{TObject.class, TSBBoolean.class});
		procVar.method.fpcDeepCopy(method);
	}
    
    public final void invoke(TObject sender, TSBBoolean return_) {
		// the handler receives a copy of the value
		TSBBoolean return_c = new TSBBoolean();
		// Because the handler is given return_c, anything it writes into that flag stays in the
		// copy, and the caller's return_ object keeps its earlier value.
		return_.fpcDeepCopy(return_c);
        invokeObjectFunc(new Object[]{sender, return_c});
    }
	
    public interface Callback {
		void tsbkmipFinishProcessEventCallback(TObject sender, TSBBoolean return_);
    }
	
}
