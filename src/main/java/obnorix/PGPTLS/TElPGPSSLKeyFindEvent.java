package obnorix.PGPTLS;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBObject;

/**
 * This event is used to locate a remote OpenPGP certificate that is missing from the local keyring.
 *
 */
public final class TElPGPSSLKeyFindEvent extends FpcBaseProcVarType {

	/**
	 * Implemented by the application to supply a certificate that the keyring does not hold for a
	 * received fingerprint.
	 */
	public interface Callback {

		/**
		 * This event is used to locate a remote OpenPGP certificate that is missing from the local keyring.
		 * Parameters:
		 * Descriptor - the key fingerprint supplied by the remote party
		 * Certificate - receives the TElPGPPublicKey instance found as a result of this event.
		 */
		void tElPGPSSLKeyFindEventCallback(TObject _Sender, byte[] _Descriptor, TSBObject _Certificate);

	}

	public TElPGPSSLKeyFindEvent() {
		super();
	}

	public TElPGPSSLKeyFindEvent(Object data, String methodName, Class<?>[] parameterTypes) {
		super(data, methodName, parameterTypes);
	}

	public TElPGPSSLKeyFindEvent(TMethod method) {
		super(method);
	}

	/**
	 * "[B" is the JVM name of byte[], so the bound method must take exactly (TObject, byte[],
	 * TSBObject) to be found by name.
	 */
	public TElPGPSSLKeyFindEvent(Callback callback) throws ClassNotFoundException {
		super(callback, "tElPGPSSLKeyFindEventCallback", new Class[] { TObject.class, Class.forName("[B"), TSBObject.class });
	}

	/**
	 * Any result must be placed in _Certificate.value, because the callback itself returns
	 * nothing.
	 */
	public final void invoke(TObject _Sender, byte[] _Descriptor, TSBObject _Certificate) {
		invokeObjectFunc(new Object[] { _Sender, _Descriptor, _Certificate });
	}

}
