/*
 * Binds a handler for MAC-verify requests; invoke collects the sender, the request payload and an
 * acceptance flag into an Object array for the base class to dispatch.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPMACVerifyRequest;

public final class TSBKMIPMACVerifyEvent extends FpcBaseProcVarType {
    
    public TSBKMIPMACVerifyEvent() {
		super();
    }
    
    public TSBKMIPMACVerifyEvent(Object aTarget, String aMethodName, Class[] aParamTypes) {
		super(aTarget, aMethodName, aParamTypes);
    }

    public TSBKMIPMACVerifyEvent(TMethod aMethod) {
		super(aMethod);
    }
    
	public TSBKMIPMACVerifyEvent(Callback aCallback) {
		super();
		// The string must match the interface method name exactly, including the lower-case
		// tsbkmipmac prefix, and the Class array must list its three parameter types in order.
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(aCallback, "tsbkmipmacVerifyEventCallback", new Class[]{TObject.class, TElKMIPMACVerifyRequest.class, TSBBoolean.class});
		procVar.method.fpcDeepCopy(method);
	}
    
    public final void invoke(TObject sender, TElKMIPMACVerifyRequest requestPayload, TSBBoolean isAccepted) {
        invokeObjectFunc(new Object[]{sender, requestPayload, isAccepted});
    }
	
    public interface Callback {
		void tsbkmipmacVerifyEventCallback(TObject sender, TElKMIPMACVerifyRequest requestPayload, TSBBoolean isAccepted);
    }
	
}
