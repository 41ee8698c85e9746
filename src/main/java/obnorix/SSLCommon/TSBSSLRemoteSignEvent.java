/*
 * Wraps a callback that takes the sender, key material, a crypto object and an input buffer and
 * returns a byte array. It can be bound to a named method of an object, to a TMethod or to a
 * Callback implementation. Unlike the decrypt event, the Callback constructor declares no checked
 * exception.
 */
package obnorix.SSLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;

public final class TSBSSLRemoteSignEvent extends FpcBaseProcVarType {

	public static interface Callback {
		byte[] tsbsslRemoteSignEventCallback(TObject Sender, TElPublicKeyMaterial Material, TElPublicKeyCrypto Crypto,
				byte[] InBuffer);
	}

	public TSBSSLRemoteSignEvent() {
	}

	public byte[] invoke(TObject Sender, TElPublicKeyMaterial Material, TElPublicKeyCrypto Crypto, byte[] InBuffer) {
		// The result is cast to byte[]; null passes through, and any other type throws
		// ClassCastException.
		return (byte[]) this.invokeObjectFunc(new Object[] { Sender, Material, Crypto, InBuffer });
	}

	public TSBSSLRemoteSignEvent(Object instance_0, String name_1, Class[] static_fpc_object_parameters_1) {
		super(instance_0, name_1, static_fpc_object_parameters_1);
	}

	public TSBSSLRemoteSignEvent(TMethod m) {
		super(m);
	}

	public TSBSSLRemoteSignEvent(Callback c) {
		// Any failure while binding, including the checked ClassNotFoundException from forName,
		// propagates unchanged through rethrow, so the constructor needs no throws clause.
		try {
			FpcBaseProcVarType tempVar_0;
			tempVar_0 = new FpcBaseProcVarType(c, "tsbsslRemoteSignEventCallback",
					new Class[] { TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class,
							Class.forName("[B") });

			tempVar_0.method.fpcDeepCopy(this.method);
		} catch (Throwable exc) {
			throw rethrow(exc);
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
