/*
 * Binds a handler for encrypt requests and calls it: a constructor records the target method, and
 * invoke packs the sender, the request and an acceptance flag into an Object array that the base
 * class dispatches.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPEncryptRequest;

public final class TSBKMIPEncryptEvent extends FpcBaseProcVarType {
    
    public TSBKMIPEncryptEvent() {
		super();
    }
    
    public TSBKMIPEncryptEvent(Object aTarget, String aMethodName, Class[] aParamTypes) {
		super(aTarget, aMethodName, aParamTypes);
    }

    public TSBKMIPEncryptEvent(TMethod aMethod) {
		super(aMethod);
    }
    
	public TSBKMIPEncryptEvent(Callback aCallback) {
		super();
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback, "tsbkmipEncryptEventCallback", new Class[]{TObject.class, TElKMIPEncryptRequest.class, TSBBoolean.class});
		// The binding is built on a temporary procVar and then deep-copied into this object's own
		// method field, which is what invoke later dispatches through.
		procVar.method.fpcDeepCopy(method);
	}
    
    public final void invoke(TObject sender, TElKMIPEncryptRequest requestPayload, TSBBoolean isAccepted) {
        invokeObjectFunc(new Object[]{sender, requestPayload, isAccepted});
    }
	
    public interface Callback {
		void tsbkmipEncryptEventCallback(TObject sender, TElKMIPEncryptRequest requestPayload, TSBBoolean isAccepted);
    }
	
}
