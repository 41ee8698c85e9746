package obnorix.PGPTLS;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TSBPGPSignatureValidity;

/**
 * This event fires for an OpenPGP certificate being found and needing additional validation.
 *
 */
public final class TElPGPSSLKeyValidateEvent extends FpcBaseProcVarType {

	public interface Callback {

		/**
		 * This event fires for an OpenPGP certificate being found and needing additional validation.
		 * Parameters:
		 * Certificate - the certificate being validated.
		 * Validity - the current validity; the callback returns the resulting validity.
		 */
		TSBPGPSignatureValidity tElPGPSSLKeyValidateEventCallback(TObject _Sender, TElPGPPublicKey _Certificate, TSBPGPSignatureValidity _Validity);

	}

	public TElPGPSSLKeyValidateEvent() {
		super();
	}

	public TElPGPSSLKeyValidateEvent(Object data, String methodName, Class<?>[] parameterTypes) {
		super(data, methodName, parameterTypes);
	}

	public TElPGPSSLKeyValidateEvent(TMethod method) {
		super(method);
	}

	/**
	 * The bound method is looked up by this name and these three parameter types, so its signature
	 * must match exactly.
	 */
	public TElPGPSSLKeyValidateEvent(Callback callback) {
		super(callback, "tElPGPSSLKeyValidateEventCallback", new Class[] { TObject.class, TElPGPPublicKey.class, TSBPGPSignatureValidity.class });
	}

	public final TSBPGPSignatureValidity invoke(TObject _Sender, TElPGPPublicKey _Certificate, TSBPGPSignatureValidity _Validity) {
		// The callback's return value always replaces this initial value.
		TSBPGPSignatureValidity _result = TSBPGPSignatureValidity.svValid;
		_result = (TSBPGPSignatureValidity)invokeObjectFunc(new Object[] { _Sender, _Certificate, _Validity });
		return _result;
	}

}
