/*
 * Wraps a callback that takes the sender, key material, a crypto object and an input buffer and
 * returns a byte array. It can be bound to a named method of an object, to a TMethod or to a
 * Callback implementation, and invoke forwards the four arguments and hands back the result.
 */
package obnorix.SSLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;

public final class TSBSSLRemoteDecryptEvent extends FpcBaseProcVarType {

	public static interface Callback {
		byte[] tsbsslRemoteDecryptEventCallback(TObject Sender, TElPublicKeyMaterial Material, TElPublicKeyCrypto Crypto,
				byte[] InBuffer);
	}

	public TSBSSLRemoteDecryptEvent() {
	}

	public byte[] invoke(TObject Sender, TElPublicKeyMaterial Material, TElPublicKeyCrypto Crypto, byte[] InBuffer) {
		// A null result passes through the cast, but a result that is not a byte[] throws
		// ClassCastException.
		return (byte[]) this.invokeObjectFunc(new Object[] { Sender, Material, Crypto, InBuffer });
	}

	public TSBSSLRemoteDecryptEvent(Object instance_0, String name_1, Class[] static_fpc_object_parameters_1) {
		super(instance_0, name_1, static_fpc_object_parameters_1);
	}

	public TSBSSLRemoteDecryptEvent(TMethod m) {
		super(m);
	}

	/**
	 * Class.forName("[B") yields the byte[] class for InBuffer; because forName throws a checked
	 * exception, this constructor declares ClassNotFoundException.
	 */
	public TSBSSLRemoteDecryptEvent(Callback c) throws ClassNotFoundException {
		FpcBaseProcVarType tempVar_0;
		tempVar_0 = new FpcBaseProcVarType(c, "tsbsslRemoteDecryptEventCallback",
				new Class[] { TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class,
						Class.forName("[B") });

		tempVar_0.method.fpcDeepCopy(this.method);
	}

}
