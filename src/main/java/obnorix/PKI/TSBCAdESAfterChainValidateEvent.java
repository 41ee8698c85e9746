/*
 * Wraps an after-chain-validate callback so that it can be stored and invoked through
 * FpcBaseProcVarType. A Callback implementation is bound by its method name and parameter types.
 * invoke passes the signature, signature type, validity flag, certificate, validity and reason on
 * to that callback.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateValidity;

public final class TSBCAdESAfterChainValidateEvent extends FpcBaseProcVarType {
    public interface Callback {
        void tsbcAdESAfterChainValidateEventCallback( TObject sender,  TElCMSSignature signature, TSBCAdESSignatureType signatureType, 
			boolean valid, TElX509Certificate cert, TSBCertificateValidity validity, int reason);
    }


    
	public TSBCAdESAfterChainValidateEvent() {
		
	}
	
	public TSBCAdESAfterChainValidateEvent(Object instance, String methodName, Class[] parameterTypes) {
		super(instance, methodName, parameterTypes);
	}
	public TSBCAdESAfterChainValidateEvent(TMethod method) {
		super(method);
	}
	public TSBCAdESAfterChainValidateEvent(Callback callback) {
		// The Class array lists the Callback method's seven parameter types in declaration order,
		// primitives included. The bound method is deep-copied into this instance's method field.
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbcAdESAfterChainValidateEventCallback", new Class[] {TObject.class, TElCMSSignature.class, TSBCAdESSignatureType.class, boolean.class, TElX509Certificate.class, TSBCertificateValidity.class, int.class});
		procVar.method.fpcDeepCopy(method);
	}
	
	public final void invoke( TObject sender,  
		TElCMSSignature signature, TSBCAdESSignatureType signatureType, 
		boolean valid, TElX509Certificate cert, TSBCertificateValidity validity, int reason) 
	{
		// Boxes the seven arguments in signature order and discards any value returned by
		// invokeObjectFunc.
		invokeObjectFunc(new Object[] {sender, signature, signatureType, valid, cert, validity, reason});
	}
}
